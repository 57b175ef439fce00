/*
 * Carries one received group message as a protobuf entity: twelve tagged fields for the group, the
 * sender, the send time, delivery flags and the content, each with a plain getter and setter.
 * Nothing is validated or derived; a setter stores exactly what it is given and the matching
 * getter returns it.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * 接收群消息
 */
public class BNPGReceiveMessageV5ReqArgs extends ProtoEntity{
	
	@ProtoMember(1)
	private String fromGroupUri;
	
	@ProtoMember(2)
	private String senderUri;
	
	@ProtoMember(3)
	private String sendDatetime;
	
	/**
	 * An unset boolean stays false and an unset int stays 0 by Java default, so an absent flag
	 * reads the same as an explicit false.
	 */
	@ProtoMember(4)
	private boolean offlineMsg;
	
	@ProtoMember(5)
	private boolean fromSmsDown;
	
	@ProtoMember(6)
	private boolean fromSmsUp;
	
	@ProtoMember(7)
	private int securityAlertIndex;
	
	@ProtoMember(8)
	private String contentType;
	
	@ProtoMember(9)
	private String messageContent;
	
	@ProtoMember(10)
	private String senderNickname;
	
	/**
	 * messageId is a String, not a number, so comparing two messages by id needs equals rather
	 * than ==.
	 */
	@ProtoMember(11)
	private String messageId;
	
	@ProtoMember(12)
	private int senderUserId;

	@Override
	public String toString() {
		// Builds a single-line dump by string concatenation; any null String field shows as the
		// text null instead of throwing.
		return "BNPGReceiveMessageV5ReqArgs [fromGroupUri=" + fromGroupUri
				+ ", senderUri=" + senderUri + ", sendDatetime=" + sendDatetime
				+ ", offlineMsg=" + offlineMsg + ", fromSmsDown=" + fromSmsDown
				+ ", fromSmsUp=" + fromSmsUp + ", securityAlertIndex="
				+ securityAlertIndex + ", contentType=" + contentType
				+ ", messageContent=" + messageContent + ", senderNickname="
				+ senderNickname + ", messageId=" + messageId + "]";
	}

	public int getSenderUserId() {
		return senderUserId;
	}

	public void setSenderUserId(int senderUserId) {
		this.senderUserId = senderUserId;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getSenderNickname() {
		return senderNickname;
	}

	public void setSenderNickname(String senderNickname) {
		this.senderNickname = senderNickname;
	}

	public String getFromGroupUri() {
		return fromGroupUri;
	}

	public void setFromGroupUri(String fromGroupUri) {
		this.fromGroupUri = fromGroupUri;
	}

	public String getSenderUri() {
		return senderUri;
	}

	public void setSenderUri(String senderUri) {
		this.senderUri = senderUri;
	}

	public String getSendDatetime() {
		return sendDatetime;
	}

	public void setSendDatetime(String sendDatetime) {
		this.sendDatetime = sendDatetime;
	}

	public boolean isOfflineMsg() {
		return offlineMsg;
	}

	public void setOfflineMsg(boolean offlineMsg) {
		this.offlineMsg = offlineMsg;
	}

	public boolean isFromSmsDown() {
		return fromSmsDown;
	}

	public void setFromSmsDown(boolean fromSmsDown) {
		this.fromSmsDown = fromSmsDown;
	}

	public boolean isFromSmsUp() {
		return fromSmsUp;
	}

	public void setFromSmsUp(boolean fromSmsUp) {
		this.fromSmsUp = fromSmsUp;
	}

	public int getSecurityAlertIndex() {
		return securityAlertIndex;
	}

	public void setSecurityAlertIndex(int securityAlertIndex) {
		this.securityAlertIndex = securityAlertIndex;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}


	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}
	
	
}
