package cn.com.bellarex.protobuf.multimedia.mulitvideo;

import com.feinno.serialization.protobuf.ProtoEntity;

/**
 * Multi-video request (50114).
 * No caller fills this request yet, so it declares no fields.
 */
public class MMByeMultiVideoReq extends ProtoEntity {
}
