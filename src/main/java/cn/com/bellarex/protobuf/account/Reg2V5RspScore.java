package cn.com.bellarex.protobuf.account;

import com.feinno.serialization.protobuf.ProtoEntity;

/**
 * Score part of Reg2V5RspArgs.
 * No caller reads this part yet, so it declares no fields.
 */
public class Reg2V5RspScore extends ProtoEntity {
}
