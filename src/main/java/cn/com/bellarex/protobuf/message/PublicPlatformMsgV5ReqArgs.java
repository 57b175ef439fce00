/*
 * Request arguments for a message to a target, carrying client type, target URI, target user id, a
 * content type and the content itself as five tagged fields the ProtoEntity base maps.
 */
package cn.com.bellarex.protobuf.message;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * 发送公共平台消息会话参数类
 */
public class PublicPlatformMsgV5ReqArgs extends ProtoEntity {

	/**
	 * Tags here start with clientType, unlike the open and close classes where clientType is tag
	 * 3, so field numbering differs between these messages.
	 */
	@ProtoMember(1)
	private String clientType;
	@ProtoMember(2)
	private String targetUri;
	@ProtoMember(3)
	private int targetUserId;
	@ProtoMember(4)
	private String contextType;
	@ProtoMember(5)
	private String context;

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

	public String getClientType() {
		return clientType;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	public String getTargetUri() {
		return targetUri;
	}

	public void setTargetUri(String targetUri) {
		this.targetUri = targetUri;
	}

	public int getTargetUserId() {
		return targetUserId;
	}

	public void setTargetUserId(int targetUserId) {
		this.targetUserId = targetUserId;
	}
}
