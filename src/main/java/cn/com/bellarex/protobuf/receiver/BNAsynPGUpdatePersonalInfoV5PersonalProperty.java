/*
 * Holds one user's per-group settings for an update: status code, group URI, group nickname, SMS
 * and new-message policies, and client data. Unlike the query form, it has no IIC nickname.
 * Because of that, the @ProtoMember numbers from 4 on differ between the two classes, and one
 * cannot be decoded as the other. The setters store values unchecked.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class BNAsynPGUpdatePersonalInfoV5PersonalProperty extends ProtoEntity {
	/**
	 * 请求状态码
	 */
	@ProtoMember(1)
	private int statusCode;

	/**
	 * 群的url 属性等于userId@cmc
	 */
	@ProtoMember(2)
	private String groupUri;

	/**
	 * 我在群内的昵称, 如果超过16个字符则拒绝存储，状态码417
	 */
	@ProtoMember(3)
	private String groupNickname;

	/**
	 * 消息接收策略 0接收并通知, 1接受不通知, 2屏蔽群消息, 3接受并提醒@我消息
	 */
	@ProtoMember(4)
	private int smsRecvPolicy;

	/**
	 * 新消息显示策略 0显示, 1不显示
	 */
	@ProtoMember(5)
	private int msgRecvPolicy;

	/**
	 * 客户端自定义数据 如果长度超过1024个字节拒绝存储，报417
	 */
	@ProtoMember(6)
	private String clientData;

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getGroupUri() {
		return groupUri;
	}

	public void setGroupUri(String groupUri) {
		this.groupUri = groupUri;
	}

	/**
	 * The 16-character nickname limit in the field note is not applied here; a longer value is
	 * stored and sent as is.
	 */
	public String getGroupNickname() {
		return groupNickname;
	}

	public void setGroupNickname(String groupNickname) {
		this.groupNickname = groupNickname;
	}

	public int getSmsRecvPolicy() {
		return smsRecvPolicy;
	}

	public void setSmsRecvPolicy(int smsRecvPolicy) {
		this.smsRecvPolicy = smsRecvPolicy;
	}

	public int getMsgRecvPolicy() {
		return msgRecvPolicy;
	}

	public void setMsgRecvPolicy(int msgRecvPolicy) {
		this.msgRecvPolicy = msgRecvPolicy;
	}

	public String getClientData() {
		return clientData;
	}

	public void setClientData(String clientData) {
		this.clientData = clientData;
	}
}
