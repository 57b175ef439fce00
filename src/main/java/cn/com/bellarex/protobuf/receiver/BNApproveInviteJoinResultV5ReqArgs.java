/*
 * Holds the outcome of an invite-to-join approval as a protobuf message: the group, a numeric
 * result, who approved it, who invited, and a free-text note. Each of the seven private fields has
 * a plain getter and setter that store and return the value unchanged. The @ProtoMember numbers 1
 * to 7 fix each field's position on the wire, so renumbering one breaks compatibility with peers
 * that use the old numbers.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class BNApproveInviteJoinResultV5ReqArgs extends ProtoEntity {
	/**
	 * 群Id
	 */
	@ProtoMember(1)
	private String groupUri;

	/**
	 * 申请的处理结果
	 */
	@ProtoMember(2)
	private int approveResult;
	
	/**
	 * 审批者Uri
	 */
	@ProtoMember(3)
	private String approverUri;

	/**
	 * 审批者Nickname
	 */
	@ProtoMember(4)
	private String approverNickname;
	
	/**
	 * 邀请者Uri
	 */
	@ProtoMember(5)
	private String inviterUri;
	
	/**
	 * 邀请者Nickname
	 */
	@ProtoMember(6)
	private String inviterNickname;
	
	/**
	 * 审批的说明信息
	 */
	@ProtoMember(7)
	private String approveNote;
	
	public String getGroupUri() {
		return groupUri;
	}

	public void setGroupUri(String groupUri) {
		this.groupUri = groupUri;
	}

	/**
	 * approveResult is a primitive int, so an instance whose result was never set reports 0 rather
	 * than a missing value, and callers cannot tell the two cases apart.
	 */
	public int getApproveResult() {
		return approveResult;
	}

	public void setApproveResult(int approveResult) {
		this.approveResult = approveResult;
	}

	public String getApproverUri() {
		return approverUri;
	}

	public void setApproverUri(String approverUri) {
		this.approverUri = approverUri;
	}

	public String getApproverNickname() {
		return approverNickname;
	}

	public void setApproverNickname(String approverNickname) {
		this.approverNickname = approverNickname;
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

	public String getApproveNote() {
		return approveNote;
	}

	public void setApproveNote(String approveNote) {
		this.approveNote = approveNote;
	}

}
