/*
 * Holds a message-send reply with an int status code, target group URI, send time and message id
 * under tags 1 to 4, plus named status constants. toString labels its output
 * DGSendMessageResponse.
 */
package cn.com.bellarex.protobuf.group;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class DGSendMessageRspArgs extends ProtoEntity {

	/** begin dg error code */
	public static final int SC_DG_NOT_MEMBER = 403; // 非分组成员
	/**
	 * These constants are plain ints that this class never checks; 403 and 404 repeat values that
	 * DGGetGroupMembersRspArgs also defines.
	 */
	public static final int SC_DG_NOT_EXIST = 404; // 分组不存在 (只在反向通道报文中)
	public static final int SC_SENSITIVE_WORD = 406; // 图片夹带关键字被屏蔽 (只在反向通道报文中)

	public static final int SC_SENDFREQUENCE_UPLIMIT = 433; // 客户端发消息过快(超过了限定时间) （只在反向通道报文中）
	public static final int SC_PICTURE_NUMBER_UPLIMIT = 482; // 发送松无可发图片消息次数超过限制 （只在反向通道报文中）

	/** end dg error code */
	public static final int SC_RESPONSE_TIMEOUT = 504; // 只在客户端发起的请求中存在，客户端用于标识请求消息超时(TIME_OUT常量值)
	/**
	 * An int defaults to 0, so an instance that never had its code set reports 0, which matches
	 * none of the constants above.
	 */
	@ProtoMember(1)	private int statusCode; // 回复码 (只在反向通道报文中)
	@ProtoMember(2)	private String targetGroupUri; // 目标分组URI
	@ProtoMember(3)	private String sendDatetime; // 发送时间 (只在反向通道报文中)
	@ProtoMember(4)	private String messageId;

	@Override
	public String toString() {
		return "DGSendMessageResponse [statusCode=" + statusCode + ", targetGroupUri=" + targetGroupUri + ", sendDatetime="
				+ sendDatetime + ", messageId=" + messageId + "]";
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getTargetGroupUri() {
		return targetGroupUri;
	}

	public void setTargetGroupUri(String targetGroupUri) {
		this.targetGroupUri = targetGroupUri;
	}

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

}
