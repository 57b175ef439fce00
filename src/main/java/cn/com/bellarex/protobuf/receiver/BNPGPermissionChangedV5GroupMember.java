/*
 * Read-only member entry with two int fields, userId and identity at tags 1 and 2; both read 0
 * until decoding sets them.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * One member of BNPGPermissionChangedV5Group.groupMemberList.
 */
public class BNPGPermissionChangedV5GroupMember extends ProtoEntity {
	@ProtoMember(1)
	private int userId;
	@ProtoMember(2)
	private int identity;

	public int getUserId() {
		return userId;
	}

	public int getIdentity() {
		return identity;
	}
}
