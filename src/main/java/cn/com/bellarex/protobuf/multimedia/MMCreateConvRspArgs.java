package cn.com.bellarex.protobuf.multimedia;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * 创建多媒体会话返回参数类
 */
public class MMCreateConvRspArgs extends ProtoEntity{
	/** 状态码 */
	@ProtoMember(1)
	private int statusCode;
	
	/** 会话标识 */
	@ProtoMember(2)
	private String convId;
	
	/** 数据包数量、该次会话的数据包数量 */
	@ProtoMember(3)
	private int pkgSize;
	
	/** 被分包处理的单个数据包最大长度 */
	@ProtoMember(4)
	private int maxSize;
	
	/** 发送错误原因 */
	@ProtoMember(5)
	private String errorReason;
	
	/** 响应时间 */
	@ProtoMember(6)
	private long dateTime;

	/**
	 * @return the statusCode
	 */
	public int getStatusCode() {
		// The conversation result. pkgSize and maxSize tell the sender how many packets to send
		// and how large each may be.
		return statusCode;
	}

	/**
	 * @param statusCode the statusCode to set
	 */
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * @return the convId
	 */
	public String getConvId() {
		return convId;
	}

	/**
	 * @param convId the convId to set
	 */
	public void setConvId(String convId) {
		this.convId = convId;
	}

	/**
	 * @return the pkgSize
	 */
	public int getPkgSize() {
		// pkgSize is the number of packets in the conversation. With maxSize 1000 and 2500 bytes
		// of content, the count would be 3.
		return pkgSize;
	}

	/**
	 * @param pkgSize the pkgSize to set
	 */
	public void setPkgSize(int pkgSize) {
		this.pkgSize = pkgSize;
	}

	/**
	 * @return the maxSize
	 */
	public int getMaxSize() {
		return maxSize;
	}

	/**
	 * @param maxSize the maxSize to set
	 */
	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	/**
	 * @return the errorReason
	 */
	public String getErrorReason() {
		return errorReason;
	}

	/**
	 * @param errorReason the errorReason to set
	 */
	public void setErrorReason(String errorReason) {
		this.errorReason = errorReason;
	}

	/**
	 * @return the dateTime
	 */
	public long getDateTime() {
		// dateTime is a long here, while the message responses carry their time as a String.
		return dateTime;
	}

	/**
	 * @param dateTime the dateTime to set
	 */
	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// The label says MMCreateConvResult, not the class name.
		return "MMCreateConvResult [statusCode=" + statusCode + ", convId="
				+ convId + ", pkgSize=" + pkgSize + ", maxSize=" + maxSize
				+ ", errorReason=" + errorReason + ", dateTime=" + dateTime
				+ "]";
	}
	
	
}
