/*
 * Holds one offline message as a ten-field protobuf entity: send date, content and content type,
 * sid, user id, message id, event, sender nickname and URI, and the field al. Every accessor is a
 * plain pass-through with no checks or conversion.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class BNReceiveOfflineV5ReqArgs  extends ProtoEntity{
	
	/**
	 * sentdate is kept as a raw String; no parsing happens here, so its format is whatever the
	 * sender encoded.
	 */
	@ProtoMember(1)
	private String sentdate;
	
	@ProtoMember(2)
	private String context;
	
	/**
	 * sid and userId are ints that read 0 until set, so 0 also stands for absent.
	 */
	@ProtoMember(3)
	private int sid;
	
	@ProtoMember(4)
	private int userId;
	
	@ProtoMember(5)
	private String messageId;
	
	@ProtoMember(6)
	private String contentType;

	@ProtoMember(7)
	private String event;
	
	@ProtoMember(8)
	private String senderNickname;
	
	@ProtoMember(9)
	private String senderUri;
	
	/**
	 * A String under tag 10, read and written only through getAl and setAl.
	 */
	@ProtoMember(10)
	private String al;

	@Override
	public String toString() {
		// Builds a one-line dump by concatenation; null Strings print as null.
		return "BNReceiveOfflineV5ReqArgs [sentdate=" + sentdate
				+ ", context=" + context + ", sid=" + sid + ", userId="
				+ userId + ", messageId=" + messageId + ", contentType="
				+ contentType + ", event=" + event + ", senderNickname="
				+ senderNickname + ", senderUri=" + senderUri + "]";
	}

	public String getAl() {
		return al;
	}

	public void setAl(String al) {
		this.al = al;
	}

	public String getSenderUri() {
		return senderUri;
	}

	public void setSenderUri(String senderUri) {
		this.senderUri = senderUri;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public String getSenderNickname() {
		return senderNickname;
	}

	public void setSenderNickname(String senderNickname) {
		this.senderNickname = senderNickname;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getSentdate() {
		return sentdate;
	}

	public void setSentdate(String sentdate) {
		this.sentdate = sentdate;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public int getSid() {
		return sid;
	}

	public void setSid(int sid) {
		this.sid = sid;
	}

	
}
