/*
 * Models a message received in a batch group. It holds the source group uri, the sender's int id,
 * uri and nickname, the content type and text, the send time, the message id, a security alert
 * index and three delivery flags, tagged @ProtoMember 1 to 12. Callers reach them through plain
 * getters and setters, with is-prefixed getters for the booleans. toString prints every field.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * 批量群接收消息
 */
public class BNDGReceiveMessageReqArgs extends ProtoEntity {

	@ProtoMember(1)
	private String fromGroupUri;
	
	/**
	 * The sender is identified both by this int id and by senderUri (tag 12); nothing here keeps
	 * the two consistent.
	 */
	@ProtoMember(2)
	private int senderUserId; 
	
	@ProtoMember(3)
	private String contentType;
	
	@ProtoMember(4)
	private String sendDatetime; 
	
	@ProtoMember(5)
	private String messageId;
	
	/**
	 * Primitive fields start at 0 or false, so an absent index reads as 0 and an absent flag reads
	 * as false.
	 */
	@ProtoMember(6)
	private int securityAlertIndex;
	
	/**
	 * The three flags are independent booleans; nothing here stops offlineMsg, fromSmsDown and
	 * fromSmsUp from all being true at once.
	 */
	@ProtoMember(7)
	private boolean offlineMsg;
	
	@ProtoMember(8)
	private boolean fromSmsDown;
	
	@ProtoMember(9)
	private boolean fromSmsUp;
	
	@ProtoMember(10)
	private String messageContent; 
	
	@ProtoMember(11)
	private String nickName;
	
	@ProtoMember(12)
	private String senderUri; 
	

	
	
	
	@Override
	public String toString() {
		// The full messageContent goes into this string, so logging the record writes out the
		// message text as is.
		return "BNDGReceiveMessageReqArgs [fromGroupUri=" + fromGroupUri
				+ ", senderUserId=" + senderUserId + ", contentType="
				+ contentType + ", sendDatetime=" + sendDatetime
				+ ", messageId=" + messageId + ", securityAlertIndex="
				+ securityAlertIndex + ", offlineMsg=" + offlineMsg
				+ ", fromSmsDown=" + fromSmsDown + ", fromSmsUp=" + fromSmsUp
				+ ", messageContent=" + messageContent + ", nickName="
				+ nickName + ", senderUri=" + senderUri + "]";
	}



	public String getSenderUri() {
		return senderUri;
	}


	public void setSenderUri(String senderUri) {
		this.senderUri = senderUri;
	}

	
	public String getNickName() {
		return nickName;
	}

	
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getFromGroupUri() {
		return fromGroupUri;
	}

	public void setFromGroupUri(String fromGroupUri) {
		this.fromGroupUri = fromGroupUri;
	}

	public int getSenderUserId() {
		return senderUserId;
	}

	public void setSenderUserId(int senderUserId) {
		this.senderUserId = senderUserId;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getSendDatetime() {
		return sendDatetime;
	}

	public void setSendDatetime(String sendDatetime) {
		this.sendDatetime = sendDatetime;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public int getSecurityAlertIndex() {
		return securityAlertIndex;
	}

	public void setSecurityAlertIndex(int securityAlertIndex) {
		this.securityAlertIndex = securityAlertIndex;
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

	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

		
	

}
