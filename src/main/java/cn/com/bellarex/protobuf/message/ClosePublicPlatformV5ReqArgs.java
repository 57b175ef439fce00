/*
 * Request arguments with a target user id, target URI and client type, tagged 1 to 3 for the
 * ProtoEntity base; the field set and tags match the open-session class in this package. An unset
 * desUserId reads as 0.
 */
package cn.com.bellarex.protobuf.message;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * 关闭公共平台业务通知会话参数
 */
@SuppressWarnings("serial")
public class ClosePublicPlatformV5ReqArgs extends ProtoEntity {
	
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
