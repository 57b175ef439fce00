/*
 * Holds a message-send body of five strings (target group URI, support list, content type, message
 * id and message content) under tags 1 to 5, with accessors and a toString labelled
 * DGSendMessageRequest.
 */
package cn.com.bellarex.protobuf.group;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class DGSendMessageReqArgs extends ProtoEntity{
	@ProtoMember(1) private String targetGroupUri;
	@ProtoMember(2) private String supportList;
	/**
	 * contentType is free text, and the class does not restrict it to any set of values.
	 */
	@ProtoMember(3) private String contentType;
	@ProtoMember(4) private String messageId;
	/**
	 * toString prints messageContent in full, so the whole message text lands in any log line that
	 * prints this object.
	 */
	@ProtoMember(5) private String messageContent;
	
	@Override
	public String toString() {
		return "DGSendMessageRequest [targetGroupUri=" + targetGroupUri + ", supportList=" + supportList + ", contentType="
				+ contentType + ", messageId=" + messageId + ", messageContent=" + messageContent + "]";
	}
	public String getTargetGroupUri() {
		return targetGroupUri;
	}
	public void setTargetGroupUri(String targetGroupUri) {
		this.targetGroupUri = targetGroupUri;
	}
	public String getSupportList() {
		return supportList;
	}
	public void setSupportList(String supportList) {
		this.supportList = supportList;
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
	public String getMessageContent() {
		return messageContent;
	}
	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}
	
	
}
