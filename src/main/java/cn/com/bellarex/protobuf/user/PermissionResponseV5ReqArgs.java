/*
 * Write-only protobuf request with an int user id (member 1), a permission string (member 2) and a
 * ref string (member 3), each filled by its own setter. Anything left unset stays 0 or null.
 */
package cn.com.bellarex.protobuf.user;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * Grants a permission another user asked for (20115).
 */
public class PermissionResponseV5ReqArgs extends ProtoEntity {
	@ProtoMember(1)
	private int userId;
	@ProtoMember(2)
	private String permission;
	@ProtoMember(3)
	private String ref;

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}

	public void setRef(String ref) {
		this.ref = ref;
	}
}
