package cn.com.bellarex.protobuf.multimedia;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * 发送数据包返回参数类
 */
public class MMSendDataRspArgs extends ProtoEntity{
	/** 状态码 */
	@ProtoMember(1)
	private int statusCode;
	
	/** 包索引 */
	@ProtoMember(2)
	private int pkgIndex;
	
	/** 会话标示 */
	@ProtoMember(3)
	private String convId;

	/**
	 * @return the statusCode
	 */
	public int getStatusCode() {
		// Acknowledges a single packet. The index field is named pkgIndex here, not pkgIdx.
		return statusCode;
	}

	/**
	 * @param statusCode the statusCode to set
	 */
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * @return the pkgIndex
	 */
	public int getPkgIndex() {
		return pkgIndex;
	}

	/**
	 * @param pkgIndex the pkgIndex to set
	 */
	public void setPkgIndex(int pkgIndex) {
		this.pkgIndex = pkgIndex;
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

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// The label says MMSendDataResult, not the class name.
		return "MMSendDataResult [statusCode=" + statusCode + ", pkgIndex="
				+ pkgIndex + ", convId=" + convId + "]";
	}
}
