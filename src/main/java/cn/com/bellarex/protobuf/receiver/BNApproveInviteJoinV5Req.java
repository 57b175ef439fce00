package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;

/**
 * One user of BNApproveInviteJoinV5ReqArgs.users.
 * No caller reads this part yet, so it declares no fields.
 */
public class BNApproveInviteJoinV5Req extends ProtoEntity {
}
