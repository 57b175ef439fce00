package cn.com.bellarex.protobuf.multimedia;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * 发送数据包请求参数类
 */
@SuppressWarnings("serial")
public class MMSendDataReqArgs extends ProtoEntity{
	/** 会话标识 */
	@ProtoMember(1)
	private String convId;
	
	/** 数据索引编号 */
	@ProtoMember(2)
	private int pkgIdx;
	
	/** 数据包总数 */
	@ProtoMember(3)
	private int pkgCount;
	
	/** 数据包具体内容 */
	@ProtoMember(4)
	private byte[] content;
	
	/** 判断是否为同一数据包的流标识号 */
	@ProtoMember(5)
	private String callId;
	
	/** 内容类型 */
	@ProtoMember(6)
	private String contentType;
	
	/** 用户标识 */
	@ProtoMember(7)
	private int fromUserId;

	/**
	 * @return the convId
	 */
	public String getConvId() {
		// One data packet of a conversation. Packets with the same callId belong to the same
		// stream.
		return convId;
	}

	/**
	 * @param convId the convId to set
	 */
	public void setConvId(String convId) {
		this.convId = convId;
	}

	/**
	 * @return the pkgIdx
	 */
	public int getPkgIdx() {
		// pkgIdx must fall within the range implied by pkgCount for the receiver to reassemble the
		// data.
		return pkgIdx;
	}

	/**
	 * @param pkgIdx the pkgIdx to set
	 */
	public void setPkgIdx(int pkgIdx) {
		this.pkgIdx = pkgIdx;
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
	 * @return the content
	 */
	public byte[] getContent() {
		// The array is shared by reference with the caller.
		return content;
	}

	/**
	 * @param content the content to set
	 */
	public void setContent(byte[] content) {
		this.content = content;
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
	 * @return the fromUserId
	 */
	public int getFromUserId() {
		return fromUserId;
	}

	/**
	 * @param fromUserId the fromUserId to set
	 */
	public void setFromUserId(int fromUserId) {
		this.fromUserId = fromUserId;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Only the content length is logged, not the bytes, and a null content shows as 0.
		return new StringBuilder().append("MMSendDataReqArgs [convId=").append(convId)
				.append(", pkgIdx=").append(pkgIdx).append(", pkgCount=")
				.append(pkgCount).append(", content.length=")
				.append(null == content ? 0 : content.length)
				.append(", callId=").append(callId).append(", contentType=")
				.append(contentType).append(", fromUserId=").append(fromUserId)
				.append("]").toString();
	}

	
}
