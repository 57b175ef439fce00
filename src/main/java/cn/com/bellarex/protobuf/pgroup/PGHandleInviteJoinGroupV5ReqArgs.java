/*
 * Reply to a group invitation: the group uri, the invitee's nickname, the inviter's uri and
 * nickname, and an action string, at protobuf numbers 1 to 5.
 */
package cn.com.bellarex.protobuf.pgroup;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class PGHandleInviteJoinGroupV5ReqArgs extends ProtoEntity {
	/**
	 * ACTION_ACCEPT is a String, so an action is matched with ACTION_ACCEPT.equals(action), which
	 * returns false rather than throwing when action is null.
	 */
	public static final String ACTION_ACCEPT = "1";
	@ProtoMember(1)
	private String groupUri;
	@ProtoMember(2)
	private String inviteeNickname;
	@ProtoMember(3)
	private String inviterUri;
	@ProtoMember(4)
	private String inviterNickname;
	/**
	 * The setter accepts any string here and does not restrict action to ACTION_ACCEPT.
	 */
	@ProtoMember(5)
	private String action;

	public String getGroupUri() {
		return groupUri;
	}

	public void setGroupUri(String groupUri) {
		this.groupUri = groupUri;
	}

	public String getInviteeNickname() {
		return inviteeNickname;
	}

	public void setInviteeNickname(String inviteeNickname) {
		this.inviteeNickname = inviteeNickname;
	}

	public String getInviterUri() {
		return inviterUri;
	}

	public void setInviterUri(String inviterUri) {
		this.inviterUri = inviterUri;
	}

	public String getInviterNickname() {
		return inviterNickname;
	}

	public void setInviterNickname(String inviterNickname) {
		this.inviterNickname = inviterNickname;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

}
