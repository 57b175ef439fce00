/*
 * Carries one chunk of audio/video data for a conversation. It holds the sender's id, the
 * conversation id, a package number and the raw bytes, tagged @ProtoMember 1 to 4.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.Arrays;

/**
 * 音视频发送数据请求
 *
 */
public class BNMMSendDataReqArgs extends ProtoEntity {
	
	@ProtoMember(1)
	private int senderUserid;
	
	@ProtoMember(2)
	private String convId;
	
	@ProtoMember(3)
	private int packageNumber;
	
	/**
	 * The array is stored and returned by reference, so writing into it after setData changes this
	 * record's data.
	 */
	@ProtoMember(4)
	private byte[] data;
	

	
	@Override
	public String toString() {
		// Arrays.toString prints every byte, for example {1, -2} as "[1, -2]" and a null array as
		// "null", so a large chunk produces a long log line.
		return "BNMMSendDataArgs [senderUserid=" + senderUserid + ", convId="
				+ convId + ", packageNumber=" + packageNumber + ", data="
				+ Arrays.toString(data) + "]";
	}

	public int getSenderUserid() {
		return senderUserid;
	}

	
	public void setSenderUserid(int senderUserid) {
		this.senderUserid = senderUserid;
	}

	
	public String getConvId() {
		return convId;
	}

	
	public void setConvId(String convId) {
		this.convId = convId;
	}

	
	public int getPackageNumber() {
		return packageNumber;
	}

	
	public void setPackageNumber(int packageNumber) {
		this.packageNumber = packageNumber;
	}

	
	public byte[] getData() {
		return data;
	}

	
	public void setData(byte[] data) {
		this.data = data;
	}
	
	
}
