/*
 * Request arguments naming a group member by URI and carrying that member's message and SMS
 * receive policies, each as a tag-numbered String the ProtoEntity base maps; the accessors do no
 * validation and unset fields stay null.
 */
package cn.com.bellarex.protobuf.group;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class DGUpdatePersonalInfoReqArgs extends ProtoEntity {

	@ProtoMember(1)
	private String uri; // group内用户uri

	@ProtoMember(2)
	private String msgRecvPolicy; // im消息接收策略

	@ProtoMember(3)
	private String smsRecvPolicy; // sms消息接收策略

	
	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}



	public String getMsgRecvPolicy() {
		return msgRecvPolicy;
	}

	public void setMsgRecvPolicy(String msgRecvPolicy) {
		this.msgRecvPolicy = msgRecvPolicy;
	}

	public String getSmsRecvPolicy() {
		return smsRecvPolicy;
	}

	public void setSmsRecvPolicy(String smsRecvPolicy) {
		this.smsRecvPolicy = smsRecvPolicy;
	}
}
