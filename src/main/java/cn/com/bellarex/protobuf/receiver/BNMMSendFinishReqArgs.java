/*
 * Signals the end of an audio/video send for a conversation. It carries the conversation id, a
 * package count and a length as @ProtoMember fields 1 to 3, with plain accessors and a toString.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * 音视频发送结束请求
 *
 */
public class BNMMSendFinishReqArgs extends ProtoEntity {
	@ProtoMember(1)
	private String convId;
	
	/**
	 * Both ints default to 0, so a finish record that never had them set reports zero packages and
	 * zero length.
	 */
	@ProtoMember(2)
	private int packageCount;

	
	@ProtoMember(3)
	private int length;

	
	@Override
	public String toString() {
		return "BNMMSendFinishArgs [convId=" + convId + ", packageCount="
				+ packageCount + ", length=" + length + "]";
	}

	
	public String getConvId() {
		return convId;
	}

	
	public void setConvId(String convId) {
		this.convId = convId;
	}

	
	public int getPackageCount() {
		return packageCount;
	}

	
	public void setPackageCount(int packageCount) {
		this.packageCount = packageCount;
	}

	
	public int getLength() {
		return length;
	}

	
	public void setLength(int length) {
		this.length = length;
	}
	
}
