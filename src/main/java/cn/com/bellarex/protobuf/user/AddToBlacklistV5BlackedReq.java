package cn.com.bellarex.protobuf.user;

import com.feinno.serialization.protobuf.ProtoEntity;

/**
 * One entry of AddToBlacklistV5ReqArgs.blacklist.
 * No caller fills this request yet, so it declares no fields.
 */
public class AddToBlacklistV5BlackedReq extends ProtoEntity {
}
