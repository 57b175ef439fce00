/*
 * Write-only protobuf entry carrying an int user id (member 1) and a permission string (member 2).
 * It has the same member layout as the receiver-side ResponseEvent.
 */
package cn.com.bellarex.protobuf.user;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * One buddy of PermissionRequestV5ReqArgs.
 */
public class PermissionRequestV5Req extends ProtoEntity {
	@ProtoMember(1)
	private int userId;
	@ProtoMember(2)
	private String permission;

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}
}
