/*
 * Write-only receipt: the caller sets userId, contentType and messageId, which are serialized as
 * tags 1 to 3.
 */
package cn.com.bellarex.protobuf.message;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * Receipt for a received message (30108).
 */
public class ReceiveMessageResponseReqArgs extends ProtoEntity {
	@ProtoMember(1)
	private int userId;
	/**
	 * contentType is tag 2 here but tag 3 in SendOfflineV5ReqArgs, and messageId is 3 here but 4
	 * there, so the two layouts do not match.
	 */
	@ProtoMember(2)
	private String contentType;
	@ProtoMember(3)
	private String messageId;

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
}
