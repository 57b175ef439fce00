package cn.com.bellarex.protobuf.pgroup;

import com.feinno.serialization.protobuf.ProtoEntity;

/**
 * Deletes a group (40125).
 * No caller fills this request yet, so it declares no fields.
 */
public class PGDeleteGroupV5ReqArgs extends ProtoEntity {
}
