/*
 * Deserialised reply carrying a status code at tag 1 and a session id at tag 2; it has only
 * getters because the serializer fills the fields.
 */
package cn.com.bellarex.protobuf.account;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * Reply to the session-code request (10110).
 */
public class RequestGetSessionCodeRspArgs extends ProtoEntity {
	@ProtoMember(1)
	private int statusCode;
	@ProtoMember(2)
	private String sessionId;

	public int getStatusCode() {
		return statusCode;
	}

	public String getSessionId() {
		return sessionId;
	}
}
