package cn.com.bellarex.protobuf.user;

import com.feinno.serialization.protobuf.ProtoEntity;

/**
 * Renames a buddy list (20108).
 * No caller fills this request yet, so it declares no fields.
 */
public class SetBuddyListInfoV5ReqArgs extends ProtoEntity {
}
