package cn.com.bellarex.protobuf.multimedia.mulitvideo;

import com.feinno.serialization.protobuf.ProtoEntity;

/**
 * One entry of MMRegMultiVideoRsp.netInfo.
 * No caller reads this part yet, so it declares no fields.
 */
public class MultiVideoNetInfo extends ProtoEntity {
}
