/*
 * Holds one user's personal settings inside one group, as reported by a query: status code, group
 * URI, group nickname, IIC nickname, SMS and new-message policies, and client data. The setters
 * store values as given, and the getters return them unchanged. Nothing here checks the value
 * ranges listed in the field notes.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class BNAsynPGGetPersonalInfoV5PersonalProperty extends ProtoEntity {
	/**
	 * 请求状态码 取值213或496
	 */
	@ProtoMember(1)
	private int statusCode;

	/**
	 * 群的url 属性等于userId@cmc
	 */
	@ProtoMember(2)
	private String groupUri;

	/**
	 * 我在群内的昵称
	 */
	@ProtoMember(3)
	private String groupNickname;

	/**
	 * IIC昵称(如果群设置了不是别人可见,则该字段为空)
	 */
	@ProtoMember(4)
	private String iicNickname;

	/**
	 * 消息接收策略 0接收并通知, 1接受不通知, 2屏蔽群消息, 3接受并提醒@我消息
	 */
	@ProtoMember(5)
	private int smsRecvPolicy;

	/**
	 * 新消息显示策略 0显示, 1不显示
	 */
	@ProtoMember(6)
	private int msgRecvPolicy;

	/**
	 * 客户端自定义数据 如果长度超过1024个字节拒绝存储，报417
	 */
	@ProtoMember(7)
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

	public String getGroupNickname() {
		return groupNickname;
	}

	public void setGroupNickname(String groupNickname) {
		this.groupNickname = groupNickname;
	}

	public String getIicNickname() {
		return iicNickname;
	}

	public void setIicNickname(String iicNickname) {
		this.iicNickname = iicNickname;
	}

	/**
	 * smsRecvPolicy and msgRecvPolicy are ints, so an unset instance reports 0 for both. The notes
	 * read 0 as "receive and notify" for smsRecvPolicy and "show" for msgRecvPolicy.
	 */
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

	/**
	 * Returns the string as stored; nothing here measures its encoded length against the 1024-byte
	 * limit in the field note.
	 */
	public String getClientData() {
		return clientData;
	}

	public void setClientData(String clientData) {
		this.clientData = clientData;
	}
}
