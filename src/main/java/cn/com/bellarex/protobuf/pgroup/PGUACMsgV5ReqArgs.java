/*
 * Write-only group message that the caller builds through four setters and that is serialized as
 * tags 1 to 4, with contentType and messageId following the content.
 */
package cn.com.bellarex.protobuf.pgroup;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * Sends a message to a group (40161). targetUri and content keep the tags of
 * PGSendSmsV5ReqArgs.
 */
public class PGUACMsgV5ReqArgs extends ProtoEntity {
	@ProtoMember(1)
	private String targetUri;
	@ProtoMember(2)
	private String content;
	/**
	 * contentType and messageId sit at tags 3 and 4, the same tags they have in
	 * SendOfflineV5ReqArgs.
	 */
	@ProtoMember(3)
	private String contentType;
	@ProtoMember(4)
	private String messageId;

	public void setTargetUri(String targetUri) {
		this.targetUri = targetUri;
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
}
