/*
 * Request entity for a multi-video session event: a session id, an event type string, and six
 * optional event payload slots numbered 3 to 8. Nothing here links eventType to the slot that is
 * filled, so callers must set and read the matching slot themselves. Unset slots stay null, and
 * each setter stores the reference it is given.
 */
package cn.com.bellarex.protobuf.multimedia.mulitvideo;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class BNMMMultiVideoReq extends ProtoEntity {
	@ProtoMember(1)
	private String sessionId;
	@ProtoMember(2)
	private String eventType;
	@ProtoMember(3)
	private BNMVEventUserLeft eventUserLeft;
	@ProtoMember(4)
	private BNMVEventUserEntered eventUserEntered;;
	@ProtoMember(5)
	private BNMVEventUserHasJoin eventUserHasJoin;
	/**
	 * BNMVEventUserHasJoin and BNMVEventUserRefuse declare no fields, so these slots differ only
	 * by being null or not.
	 */
	@ProtoMember(6)
	private BNMVEventBye eventBye;
	@ProtoMember(7)
	private BNMVEventUserRefuse eventUserRefuse;
	@ProtoMember(8)
	private BNMVEventInviteUserResult eventInviteUserResult;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public BNMVEventUserLeft getEventUserLeft() {
		return eventUserLeft;
	}

	public void setEventUserLeft(BNMVEventUserLeft eventUserLeft) {
		this.eventUserLeft = eventUserLeft;
	}

	public BNMVEventUserEntered getEventUserEntered() {
		return eventUserEntered;
	}

	public void setEventUserEntered(BNMVEventUserEntered eventUserEntered) {
		this.eventUserEntered = eventUserEntered;
	}

	public BNMVEventUserHasJoin getEventUserHasJoin() {
		return eventUserHasJoin;
	}

	public void setEventUserHasJoin(BNMVEventUserHasJoin eventUserHasJoin) {
		this.eventUserHasJoin = eventUserHasJoin;
	}

	public BNMVEventBye getEventBye() {
		return eventBye;
	}

	public void setEventBye(BNMVEventBye eventBye) {
		this.eventBye = eventBye;
	}

	public BNMVEventUserRefuse getEventUserRefuse() {
		return eventUserRefuse;
	}

	public void setEventUserRefuse(BNMVEventUserRefuse eventUserRefuse) {
		this.eventUserRefuse = eventUserRefuse;
	}

	public BNMVEventInviteUserResult getEventInviteUserResult() {
		return eventInviteUserResult;
	}

	public void setEventInviteUserResult(
			BNMVEventInviteUserResult eventInviteUserResult) {
		this.eventInviteUserResult = eventInviteUserResult;
	}

}
