/*
 * Read-only result entry with the user id at member 1 and the status code at member 2. Unlike
 * DelBuddyV5Buddy, the id here is a String, so match it as text and not against an int id.
 */
package cn.com.bellarex.protobuf.user;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * Per-buddy result of DelBuddyV5RspArgs; laid out like AddBuddyV5BuddyRsp.
 */
public class DelBuddyV5BuddyRsp extends ProtoEntity {
	@ProtoMember(1)
	private String userId;
	@ProtoMember(2)
	private int statusCode;

	public String getUserId() {
		return userId;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
