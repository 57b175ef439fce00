/*
 * Write-only protobuf entity for one delete entry: the caller sets the int user id (member 1) and
 * the deleteBoth flag (member 2). A flag left unset stays 0.
 */
package cn.com.bellarex.protobuf.user;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * One buddy to delete (20104); deleteBoth 1 also removes the user from the other side.
 */
public class DelBuddyV5Buddy extends ProtoEntity {
	@ProtoMember(1)
	private int userId;
	@ProtoMember(2)
	private int deleteBoth;

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setDeleteBoth(int deleteBoth) {
		this.deleteBoth = deleteBoth;
	}
}
