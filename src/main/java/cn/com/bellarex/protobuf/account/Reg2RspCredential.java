package cn.com.bellarex.protobuf.account;

import com.feinno.serialization.protobuf.ProtoEntity;

/**
 * One credential of Reg2V5RspArgs and KeepAliveRspArgs.
 * No caller reads this part yet, so it declares no fields.
 */
public class Reg2RspCredential extends ProtoEntity {
}
