/*
 * Requests creation of an audio/video conversation. It holds the audio type, bit rate, time, audio
 * channel and conversation id as Strings, plus a list of recipient user ids, tagged @ProtoMember 1
 * to 6. The accessors pass the values and the list reference through, and toString prints
 * everything.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

/**
 * 音视频创建消息会话请求
 *
 */
public class BNMMCreateConvReqArgs extends ProtoEntity {

	@ProtoMember(1)
	private String audioType;
	
	/**
	 * Bit rate and channel are strings, so a value such as "64000" must be parsed by whoever uses
	 * it.
	 */
	@ProtoMember(2)
	private String bitRate;
	
	@ProtoMember(3)
	private String datetime;
	
	@ProtoMember(4)
	private String audioChannel;
	
	@ProtoMember(5)
	private String convId;
	
	/**
	 * The list is held by reference: setToUserIds stores the caller's list, and getToUserIds
	 * returns that same object. Changes made through either side therefore show up in this record,
	 * and the list stays null until it is set.
	 */
	@ProtoMember(6)
	private List<Integer> toUserIds;


	public String getAudioType() {
		return audioType;
	}


	
	public void setAudioType(String audioType) {
		this.audioType = audioType;
	}


	
	public String getBitRate() {
		return bitRate;
	}


	
	public void setBitRate(String bitRate) {
		this.bitRate = bitRate;
	}


	
	public String getDatetime() {
		return datetime;
	}


	
	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}


	
	public String getAudioChannel() {
		return audioChannel;
	}


	
	public void setAudioChannel(String audioChannel) {
		this.audioChannel = audioChannel;
	}


	
	public String getConvId() {
		return convId;
	}


	
	public void setConvId(String convId) {
		this.convId = convId;
	}


	
	public List<Integer> getToUserIds() {
		return toUserIds;
	}


	
	public void setToUserIds(List<Integer> toUserIds) {
		this.toUserIds = toUserIds;
	}


	@Override
	public String toString() {
		return "BNMMCreateConvArgs [audioType=" + audioType + ", bitRate="
				+ bitRate + ", datetime=" + datetime + ", audioChannel="
				+ audioChannel + ", convId=" + convId + ", toUserIds="
				+ toUserIds + "]";
	}
	
}
