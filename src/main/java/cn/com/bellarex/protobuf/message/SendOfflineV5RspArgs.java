/*
 * Response to an offline send: an int status code, a reason, a message id and a send time, tagged
 * 1 to 4 for the ProtoEntity base, plus named int constants for status values. Its 280 and 486
 * constants equal the success and too-frequent codes of the SMS response class in this package.
 */
package cn.com.bellarex.protobuf.message;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * 发送离线消息V5响应参数类
 */
public class SendOfflineV5RspArgs extends ProtoEntity {

	/** 消息发送成功 */
	public static final int SC_SEND_TO_SMS_SUCCEED = 280;
	
	/**
	 * 用户没有开通短信功能
	 */
	public static final int SC_NOT_SMS_AUTH = 401;
	
	/**
	 * Message content contains sensitive word.
	 */
	public static final int SC_MSG_CONTAIN_SENSITIVE_WORD = 406;

	/**
	 * 接收方不存在
	 */
	public static final int SC_RECEIVER_EXISTS = 404;
	
	/**
	 * 发送消息频率过高
	 */
	public static final int SC_SEND_OFTEN = 486;
	
	/**
	 * 状态码
	 */
	@ProtoMember(1)
	private int statusCode;

	/**
	 * 原因
	 */
	@ProtoMember(2)
	private String reason;

	/**
	 * 消息编号
	 */
	@ProtoMember(3)
	private String messageId;

	/**
	 * 发送时间
	 */
	@ProtoMember(4)
	private String sendDatetime;

	/**
	 * 重复发送离线语音
	 */
	public static final int SC_SEND_REPEAD_OFFLINE_AUDIO = 201;

	public String getSendDatetime() {
		return sendDatetime;
	}

	public void setSendDatetime(String sendDatetime) {
		this.sendDatetime = sendDatetime;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	/**
	 * Returns 0 if never set, which matches none of the constants declared above.
	 */
	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	@Override
	public String toString() {
		// Prints the four tagged fields in order; a null string shows as the text null.
		return "SendOfflineV5RspArgs [statusCode=" + statusCode + ", reason="
				+ reason + ", messageId=" + messageId + ", sendDatetime="
				+ sendDatetime + "]";
	}

	

}
