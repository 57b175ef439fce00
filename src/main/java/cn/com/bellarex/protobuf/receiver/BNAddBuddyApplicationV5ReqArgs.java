/*
 * Read-only incoming notice decoded from tags 1 to 4: a numeric userId, then uri, desc and time as
 * text.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * Notice of a new buddy application (90106).
 */
public class BNAddBuddyApplicationV5ReqArgs extends ProtoEntity {
	@ProtoMember(1)
	private int userId;
	@ProtoMember(2)
	private String uri;
	@ProtoMember(3)
	private String desc;
	/**
	 * time is a String, so any parsing into a date is left to the caller.
	 */
	@ProtoMember(4)
	private String time;

	public int getUserId() {
		return userId;
	}

	public String getUri() {
		return uri;
	}

	public String getDesc() {
		return desc;
	}

	public String getTime() {
		return time;
	}
}
