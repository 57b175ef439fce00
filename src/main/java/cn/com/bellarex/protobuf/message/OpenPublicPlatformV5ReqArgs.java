/*
 * Request arguments with the same three tagged fields as the close-session class beside it: an int
 * target user id plus a String URI and client type. Accessors do no checks, so an unset id is 0
 * and unset strings are null.
 */
package cn.com.bellarex.protobuf.message;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * 打开公共平台业务通知会话请求参数类
 */
public class OpenPublicPlatformV5ReqArgs extends ProtoEntity {
	@ProtoMember(1)
	private int desUserId;
	
	@ProtoMember(2)
	private String desUri;
	
	@ProtoMember(3)
	private String clientType;
	

	
	public String getClientType() {
		return clientType;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}



	public int getDesUserId() {
		return desUserId;
	}

	public void setDesUserId(int desUserId) {
		this.desUserId = desUserId;
	}

	public String getDesUri() {
		return desUri;
	}

	public void setDesUri(String desUri) {
		this.desUri = desUri;
	}
}
