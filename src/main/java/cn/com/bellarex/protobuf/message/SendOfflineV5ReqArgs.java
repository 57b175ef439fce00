/*
 * Write-only request body that the caller builds through setters and that is serialized as tags 1
 * to 6. The text fields sit at tags 2 to 5, and an image message nests a whole
 * MMSendImageNotifArgs at tag 6.
 */
package cn.com.bellarex.protobuf.message;

import cn.com.bellarex.protobuf.multimedia.MMSendImageNotifArgs;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * Sends a message to one user (30101); an image message also carries imageInfo.
 */
public class SendOfflineV5ReqArgs extends ProtoEntity {
	@ProtoMember(1)
	private int userId;
	@ProtoMember(2)
	private String content;
	@ProtoMember(3)
	private String contentType;
	@ProtoMember(4)
	private String messageId;
	@ProtoMember(5)
	private String event;
	/**
	 * imageInfo is encoded as a nested entity with its own tags, including its own userId, so the
	 * outer userId and imageInfo's userId are separate values.
	 */
	@ProtoMember(6)
	private MMSendImageNotifArgs imageInfo;

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public void setImageInfo(MMSendImageNotifArgs imageInfo) {
		this.imageInfo = imageInfo;
	}
}
