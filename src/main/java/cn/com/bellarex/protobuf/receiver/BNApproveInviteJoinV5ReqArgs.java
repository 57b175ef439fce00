/*
 * Describes an invite-to-join request that is waiting for approval: the target group's URI and
 * name, the inviter's URI, nickname and remark name, and a list of invited users. The type field
 * tags the kind of event and is filled in when the object is built. The other fields start as null
 * until a setter or the message decoder assigns them.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

public class BNApproveInviteJoinV5ReqArgs extends ProtoEntity {
	/**
	 * 群成员审批事件的标识, 默认为ApproveInviteJoin
	 */
	@ProtoMember(1)
	private String type = "ApproveInviteJoin";

	/**
	 * 群Id
	 */
	@ProtoMember(1)
	private String groupUri;

	/**
	 * 群名称
	 */
	@ProtoMember(2)
	private String groupName;

	/**
	 * 邀请者Uri
	 */
	@ProtoMember(3)
	private String inviterUri;

	/**
	 * 邀请者Nickname
	 */
	@ProtoMember(4)
	private String inviterNickname;

	/**
	 * 邀请者备注名
	 */
	@ProtoMember(5)
	private String inviterRemark;

	/**
	 * 邀请加群列表
	 */
	private List<BNApproveInviteJoinV5Req> users;

	/**
	 * A new instance returns "ApproveInviteJoin". Only setType changes it, and passing null makes
	 * this method return null.
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getGroupUri() {
		return groupUri;
	}

	public void setGroupUri(String groupUri) {
		this.groupUri = groupUri;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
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

	public String getInviterRemark() {
		return inviterRemark;
	}

	public void setInviterRemark(String inviterRemark) {
		this.inviterRemark = inviterRemark;
	}

	/**
	 * Returns the same list object that was passed to setUsers, so changes made through either
	 * reference show up in both. It is null until set.
	 */
	public List<BNApproveInviteJoinV5Req> getUsers() {
		return users;
	}

	public void setUsers(List<BNApproveInviteJoinV5Req> users) {
		this.users = users;
	}
}
