package cn.com.bellarex.protobuf.account;

import com.feinno.serialization.protobuf.ProtoEntity;

/**
 * Picture-code check carried by Reg2V5ReqArgs and AddBuddyV5ReqArgs.
 * No caller reads this part yet, so it declares no fields.
 */
public class CertificationReqArgs extends ProtoEntity {
}
