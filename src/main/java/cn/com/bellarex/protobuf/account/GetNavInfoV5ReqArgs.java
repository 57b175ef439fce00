package cn.com.bellarex.protobuf.account;

import com.feinno.serialization.protobuf.ProtoEntity;

/**
 * Navigation request (10101).
 * No caller fills this request yet, so it declares no fields.
 */
public class GetNavInfoV5ReqArgs extends ProtoEntity {
}
