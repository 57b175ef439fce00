/*
 * Holds one incoming public-platform message as a seven-field protobuf entity: two numeric sender
 * ids, a sender URI and client type, a content type with its content, and an event string. Values
 * pass through the getters and setters unchanged, and context is never parsed here.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class BNPublicPlatformMsgV5ReqArgs extends ProtoEntity{

	/**
	 * fromSid and fromUserId are plain ints, so an unset one reads as 0 and cannot be told apart
	 * from a real 0.
	 */
	@ProtoMember(1)
	private int fromSid;

	@ProtoMember(2)
	private int fromUserId;

	@ProtoMember(3)
	private String fromUri;

	@ProtoMember(4)
	private String fromClientType;

	@ProtoMember(5)
	private String contextType;

	@ProtoMember(6)
	private String context;
	
	@ProtoMember(7)
	private String event;

	@Override
	public String toString() {
		// Concatenates selected fields for logging; null Strings print as null.
		return "BNPublicPlatformMsgV5ReqArgs [fromUserId=" + fromUserId + ", fromSid=" + fromSid
				+ ", fromUserId=" + fromUserId + ", contextType=" + contextType + ", context=" + context
				+ "]";
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public int getFromSid() {
		return fromSid;
	}

	public void setFromSid(int fromSid) {
		this.fromSid = fromSid;
	}

	public int getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(int fromUserId) {
		this.fromUserId = fromUserId;
	}

	public String getFromUri() {
		return fromUri;
	}

	public void setFromUri(String fromUri) {
		this.fromUri = fromUri;
	}

	public String getFromClientType() {
		return fromClientType;
	}

	public void setFromClientType(String fromClientType) {
		this.fromClientType = fromClientType;
	}

	public String getContextType() {
		return contextType;
	}

	public void setContextType(String contextType) {
		this.contextType = contextType;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}
}
