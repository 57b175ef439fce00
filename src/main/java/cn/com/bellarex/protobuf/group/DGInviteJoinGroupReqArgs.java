package cn.com.bellarex.protobuf.group;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

/**
 * Invites users into a discussion group (40102).
 */
public class DGInviteJoinGroupReqArgs extends ProtoEntity {
	/**
	 * Invite request carrying the group uri at tag 1 and the invited users at tag 2; both are
	 * filled through setters before the entity is serialised.
	 */
	@ProtoMember(1)
	private String groupUri;
	@ProtoMember(2)
	private List<User> groupUsers;

	public void setGroupUri(String groupUri) {
		this.groupUri = groupUri;
	}

	public void setGroupUsers(List<User> groupUsers) {
		this.groupUsers = groupUsers;
	}

	/**
	 * A separate type from DGInviteJoinGroupRspArgs.User: this one carries a nickname at tag 2,
	 * where the response entry carries a status.
	 */
	public static class User extends ProtoEntity {
		@ProtoMember(1)
		private int userId;
		@ProtoMember(2)
		private String nickname;

		public void setUserId(int userId) {
			this.userId = userId;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}
	}
}
