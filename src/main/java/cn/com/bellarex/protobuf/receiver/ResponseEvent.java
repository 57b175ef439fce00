/*
 * Protobuf entity pairing an int user id (member 1) with a permission string (member 2), both
 * read-only. An absent permission stays null and an absent id reads 0.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * One event of BNPermissionResponseV5ReqArgs.
 */
public class ResponseEvent extends ProtoEntity {
	@ProtoMember(1)
	private int userId;
	@ProtoMember(2)
	private String permission;

	public int getUserId() {
		return userId;
	}

	public String getPermission() {
		return permission;
	}
}
