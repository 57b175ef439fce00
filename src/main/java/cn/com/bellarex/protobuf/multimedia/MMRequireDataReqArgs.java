package cn.com.bellarex.protobuf.multimedia;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * 向会话发起者获取数据
 */
@SuppressWarnings("serial")
public class MMRequireDataReqArgs extends ProtoEntity{
	/** 会话标识 */
	@ProtoMember(1)
	private String convId;
	
	/** 数据包号 */
	@ProtoMember(2)
	private int pkgIdx;
	
	/** 用户标识 */
	@ProtoMember(3)
	private int fromUserId;
	
	/** 标识号 */
	@ProtoMember(4)
	private String callId;
	
	/** 内容类型 */
	@ProtoMember(5)
	private String contentType;

	/**
	 * @return the convId
	 */
	public String getConvId() {
		// Requests one packet, named by pkgIdx, from the sender of the conversation.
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
		// The code does not fix whether the index is 0-based or 1-based. Match the value used by
		// MMSendDataReqArgs.
		return pkgIdx;
	}

	/**
	 * @param pkgIdx the pkgIdx to set
	 */
	public void setPkgIdx(int pkgIdx) {
		this.pkgIdx = pkgIdx;
	}

	/**
	 * @return the fromUserId
	 */
	public int getFromUserId() {
		// fromUserId is the conversation originator the data is asked from.
		return fromUserId;
	}

	/**
	 * @param fromUserId the fromUserId to set
	 */
	public void setFromUserId(int fromUserId) {
		this.fromUserId = fromUserId;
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

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// The label omits the ReqArgs suffix.
		return "MMRequireDataArgs [convId=" + convId + ", pkgIdx=" + pkgIdx
				+ ", fromUserId=" + fromUserId + ", callId=" + callId
				+ ", contentType=" + contentType + "]";
	}
}
