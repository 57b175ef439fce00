package cn.com.bellarex.protobuf.multimedia;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * 数据包发送完成请求参数类
 */
public class MMSendFinishReqArgs extends ProtoEntity{
	/** 会话标示 */
	@ProtoMember(1)
	private String convId;
	
	/** 用户标示 */
	@ProtoMember(2)
	private int userId;
	
	/** 所发送的数据包总数 */
	@ProtoMember(3)
	private int pkgCount;
	
	/** 内容类型 */
	@ProtoMember(4)
	private String contentType;
	
	/** 判断是否为同一数据包的流标识号 */
	@ProtoMember(5)
	private String callId;
	
	/** 时间长度 */
	@ProtoMember(6)
	private short timeLength;

	/**
	 * @return the convId
	 */
	public String getConvId() {
		// Sent after the last packet. pkgCount should equal the number of MMSendDataReqArgs
		// packets sent with the same callId.
		return convId;
	}

	/**
	 * @param convId the convId to set
	 */
	public void setConvId(String convId) {
		this.convId = convId;
	}

	/**
	 * @return the userId
	 */
	public int getUserId() {
		return userId;
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(int userId) {
		this.userId = userId;
	}

	/**
	 * @return the pkgCount
	 */
	public int getPkgCount() {
		return pkgCount;
	}

	/**
	 * @param pkgCount the pkgCount to set
	 */
	public void setPkgCount(int pkgCount) {
		this.pkgCount = pkgCount;
	}

	/**
	 * @return the contentType
	 */
	public String getContentType() {
		return contentType;
	}

	/**
	 * @param contentType the contentType to set
	 */
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	/**
	 * @return the callId
	 */
	public String getCallId() {
		return callId;
	}

	/**
	 * @param callId the callId to set
	 */
	public void setCallId(String callId) {
		this.callId = callId;
	}

	/**
	 * @return the timeLength
	 */
	public short getTimeLength() {
		// timeLength is a short, so values above 32767 wrap to negative numbers.
		return timeLength;
	}

	/**
	 * @param timeLength the timeLength to set
	 */
	public void setTimeLength(short timeLength) {
		this.timeLength = timeLength;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// The label says MMSendFinishArgs, not the class name.
		return "MMSendFinishArgs [convId=" + convId + ", userId=" + userId
				+ ", pkgCount=" + pkgCount + ", contentType=" + contentType
				+ ", callId=" + callId + ", timeLength=" + timeLength + "]";
	}
}
