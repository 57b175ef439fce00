package cn.com.bellarex.protobuf.account;

import com.feinno.serialization.protobuf.ProtoEntity;

/**
 * Picture-code challenge carried by Reg2V5RspArgs and AddBuddyV5RspArgs.
 * No caller reads this part yet, so it declares no fields.
 */
public class CertificationRspArgs extends ProtoEntity {
}
