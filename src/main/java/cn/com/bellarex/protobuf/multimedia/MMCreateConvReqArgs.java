package cn.com.bellarex.protobuf.multimedia;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

/**
 * 创建多媒体会话请求参数类
 */
@SuppressWarnings("serial")
public class MMCreateConvReqArgs extends ProtoEntity {
	/** 会话发起者用户标识 */
	@ProtoMember(1)
	private int fromUserId;
	
	/** 会话发起者EPID */
	@ProtoMember(2)
	private String fromEpid;
	
	/** 被邀请者列表 */
	@ProtoMember(3)
	private List<Integer> toUserId;
	
	/** 内容类型 (MIME类型:mime type) */
	@ProtoMember(4)
	private String contentType;
	
	/**
	 * 数据包版本数
	 */
	@ProtoMember(5)
	private int version;
	
	/** 内容长度 */
	@ProtoMember(6)
	private int contentLength;
	
	/**
	 * 发送邀请
	 */
	@ProtoMember(7)
	private boolean sendNotify;
	
	/**
	 * 适配器地址
	 */
	@ProtoMember(8)
	private String adapaterUri;
	
	/**
	 * 标识号
	 */
	@ProtoMember(9)
	private String callId;
	
	/**
	 * 音频数据类型
	 */
	@ProtoMember(10)
	private String audioType;
	
	/**
	 * 音频数据比特率
	 */
	@ProtoMember(11)
	private short bitRate;
	
	/**
	 * 会话标识
	 */
	@ProtoMember(12)
	private String convId;
	
	/**
	 * 声道
	 */
	@ProtoMember(13)
	private byte audioChannel;
	
	
	
	/**
	 * @return the fromUserId
	 */
	public int getFromUserId() {
		// Primitive fields such as this one default to 0 or false, so they are always present with
		// some value. A caller cannot tell "not set" apart from zero.
		return fromUserId;
	}

	/**
	 * @param fromUserId the fromUserId to set
	 */
	public void setFromUserId(int fromUserId) {
		this.fromUserId = fromUserId;
	}

	/**
	 * @return the fromEpid
	 */
	public String getFromEpid() {
		return fromEpid;
	}

	/**
	 * @param fromEpid the fromEpid to set
	 */
	public void setFromEpid(String fromEpid) {
		this.fromEpid = fromEpid;
	}

	/**
	 * @return the toUserId
	 */
	public List<Integer> getToUserId() {
		// The list is stored and returned by reference, not copied.
		return toUserId;
	}

	/**
	 * @param toUserId the toUserId to set
	 */
	public void setToUserId(List<Integer> toUserId) {
		// Passing null leaves tag 3 unset. An empty list invites nobody.
		this.toUserId = toUserId;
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
	 * @return the version
	 */
	public int getVersion() {
		return version;
	}

	/**
	 * @param version the version to set
	 */
	public void setVersion(int version) {
		// The version defaults to 0 when it is never set.
		this.version = version;
	}

	/**
	 * @return the contentLength
	 */
	public int getContentLength() {
		return contentLength;
	}

	/**
	 * @param contentLength the contentLength to set
	 */
	public void setContentLength(int contentLength) {
		// contentLength is an int, which limits the declared length to 2147483647 bytes.
		this.contentLength = contentLength;
	}

	/**
	 * @return the sendNotify
	 */
	public boolean isSendNotify() {
		return sendNotify;
	}

	/**
	 * @param sendNotify the sendNotify to set
	 */
	public void setSendNotify(boolean sendNotify) {
		// sendNotify defaults to false, so invitations go out only if it is set explicitly.
		this.sendNotify = sendNotify;
	}
	
	

	/**
	 * @return the adapaterUri
	 */
	public String getAdapaterUri() {
		// The field is spelled adapaterUri. The getter and setter names follow that spelling, so
		// keep them in step.
		return adapaterUri;
	}

	/**
	 * @param adapaterUri the adapaterUri to set
	 */
	public void setAdapaterUri(String adapaterUri) {
		this.adapaterUri = adapaterUri;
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
	 * @return the audioType
	 */
	public String getAudioType() {
		return audioType;
	}

	/**
	 * @param audioType the audioType to set
	 */
	public void setAudioType(String audioType) {
		this.audioType = audioType;
	}

	/**
	 * @return the bitRate
	 */
	public short getBitRate() {
		// bitRate is a short, so values above 32767 overflow. A setter argument of (short) 40000
		// is stored as -25536.
		return bitRate;
	}

	/**
	 * @param bitRate the bitRate to set
	 */
	public void setBitRate(short bitRate) {
		this.bitRate = bitRate;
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
	 * @return the audioChannel
	 */
	public byte getAudioChannel() {
		// audioChannel is a byte, limiting it to the range -128 to 127.
		return audioChannel;
	}

	/**
	 * @param audioChannel the audioChannel to set
	 */
	public void setAudioChannel(byte audioChannel) {
		this.audioChannel = audioChannel;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// The label says MMCreateConvArgs, not the class name. Take this into account when
		// searching logs.
		return "MMCreateConvArgs [fromUserId=" + fromUserId + ", fromEpid=" + fromEpid + 
				", toUserId=" + toUserId + ", contentType=" + contentType + 
				", version=" + version + ", contentLength=" + contentLength + 
				", sendNotify=" + sendNotify + ", adapaterUri=" + adapaterUri + 
				", callId=" + callId + ", audioType=" + audioType + 
				", bitRate=" + bitRate + ", convId=" + convId + 
				", audioChannel=" + audioChannel + 
				"]";
	}
}
