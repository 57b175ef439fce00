package cn.com.bellarex.protobuf.multimedia.mulitvideo;

import com.feinno.serialization.protobuf.ProtoEntity;

/**
 * Event part of BNMMMultiVideoReq.
 * No caller reads this part yet, so it declares no fields.
 */
public class BNMVEventUserLeft extends ProtoEntity {
}
