/*
 * Invitation arguments for a multi-video session: the session id, the inviter, a type string, and
 * a call id with its sequence value. All five are plain strings at protobuf numbers 1 to 5, none
 * is validated or parsed here, and unset ones stay null.
 */
package cn.com.bellarex.protobuf.multimedia.mulitvideo;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class MMInviteMultiVideoReqArgs extends ProtoEntity {
	@ProtoMember(1)
	private String sessionId;
	@ProtoMember(2)
	private String invitor;
	@ProtoMember(3)
	private String mvType;
	/**
	 * inviteCallId and inviteCseq are kept as text, so no sequence value is compared or
	 * incremented in this class.
	 */
	@ProtoMember(4)
	private String inviteCallId;
	@ProtoMember(5)
	private String inviteCseq;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getInvitor() {
		return invitor;
	}

	public void setInvitor(String invitor) {
		this.invitor = invitor;
	}

	public String getMvType() {
		return mvType;
	}

	public void setMvType(String mvType) {
		this.mvType = mvType;
	}

	public String getInviteCallId() {
		return inviteCallId;
	}

	public void setInviteCallId(String inviteCallId) {
		this.inviteCallId = inviteCallId;
	}

	public String getInviteCseq() {
		return inviteCseq;
	}

	public void setInviteCseq(String inviteCseq) {
		this.inviteCseq = inviteCseq;
	}

}
