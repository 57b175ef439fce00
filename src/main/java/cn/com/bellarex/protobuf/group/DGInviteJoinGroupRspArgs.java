package cn.com.bellarex.protobuf.group;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

/**
 * Reply to the invite (40102) with a status per invited user.
 */
public class DGInviteJoinGroupRspArgs extends ProtoEntity {
	/**
	 * Reply with an overall status at tag 1 and per-user entries at tag 2, where each entry pairs
	 * an invited user id with its own status code.
	 */
	@ProtoMember(1)
	private int statusCode;
	@ProtoMember(2)
	private List<User> groupUsers;

	public int getStatusCode() {
		return statusCode;
	}

	public List<User> getGroupUsers() {
		return groupUsers;
	}

	/**
	 * Tag numbers must match the server's layout; here tag 2 is an int status, unlike the
	 * request's nickname string.
	 */
	public static class User extends ProtoEntity {
		@ProtoMember(1)
		private int userId;
		@ProtoMember(2)
		private int statusCode;

		public int getUserId() {
			return userId;
		}

		public int getStatusCode() {
			return statusCode;
		}
	}
}
