package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;

/**
 * One recipient of BNSendGroupSMSV5ReqArgs.uris.
 * No caller reads this part yet, so it declares no fields.
 */
public class BNSendGroupSMSV5Contact extends ProtoEntity {
}
