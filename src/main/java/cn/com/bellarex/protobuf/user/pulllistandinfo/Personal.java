package cn.com.bellarex.protobuf.user.pulllistandinfo;

import com.feinno.serialization.protobuf.ProtoEntity;

/**
 * The user's own profile in BNSyncUserInfoReqArgs.
 * No caller reads this part yet, so it declares no fields.
 */
public class Personal extends ProtoEntity {
}
