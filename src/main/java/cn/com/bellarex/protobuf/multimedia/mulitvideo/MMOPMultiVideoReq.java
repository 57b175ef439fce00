/*
 * Operation request for a multi-video session that names an operation, a stream operation and a
 * stream type as strings, plus the target user as an int. The string fields take any value,
 * because this class defines no allowed set.
 */
package cn.com.bellarex.protobuf.multimedia.mulitvideo;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class MMOPMultiVideoReq extends ProtoEntity {
	@ProtoMember(1)
	private String sessionId;
	@ProtoMember(2)
	private String opType;
	@ProtoMember(3)
	private String streamOPType;
	@ProtoMember(4)
	private String streamType;
	/**
	 * userId is a primitive int, so an unset value reads as 0 rather than null and cannot be told
	 * apart from a real id of 0.
	 */
	@ProtoMember(5)
	private int userId;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getOpType() {
		return opType;
	}

	public void setOpType(String opType) {
		this.opType = opType;
	}

	public String getStreamOPType() {
		return streamOPType;
	}

	public void setStreamOPType(String streamOPType) {
		this.streamOPType = streamOPType;
	}

	public String getStreamType() {
		return streamType;
	}

	public void setStreamType(String streamType) {
		this.streamType = streamType;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

}
