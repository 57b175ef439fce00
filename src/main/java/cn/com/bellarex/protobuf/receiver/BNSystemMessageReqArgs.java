/*
 * Read-only system message decoded from tags 1 to 12, every one a String, so type codes, times and
 * flags all stay text.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * System message (90114); msgType "5" is a space message.
 */
public class BNSystemMessageReqArgs extends ProtoEntity {
	@ProtoMember(1)
	private String msgId;
	/**
	 * msgType is compared as text, so the space-message check is equals("5"), not an int
	 * comparison.
	 */
	@ProtoMember(2)
	private String msgType;
	@ProtoMember(3)
	private String msgContent;
	@ProtoMember(4)
	private String msgUrl;
	@ProtoMember(5)
	private String auto;
	/**
	 * beginTime and endTime are Strings with no format enforced here; any ordering or parsing is
	 * up to the caller.
	 */
	@ProtoMember(6)
	private String beginTime;
	@ProtoMember(7)
	private String endTime;
	@ProtoMember(8)
	private String contentType;
	@ProtoMember(9)
	private String domainValue;
	@ProtoMember(10)
	private String eventType;
	/**
	 * auto, mini and showOnce are also Strings, not booleans, so a caller tests them by their
	 * text.
	 */
	@ProtoMember(11)
	private String mini;
	@ProtoMember(12)
	private String showOnce;

	public String getMsgId() {
		return msgId;
	}

	public String getMsgType() {
		return msgType;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public String getMsgUrl() {
		return msgUrl;
	}

	public String getAuto() {
		return auto;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getContentType() {
		return contentType;
	}

	public String getDomainValue() {
		return domainValue;
	}

	public String getEventType() {
		return eventType;
	}

	public String getMini() {
		return mini;
	}

	public String getShowOnce() {
		return showOnce;
	}
}
