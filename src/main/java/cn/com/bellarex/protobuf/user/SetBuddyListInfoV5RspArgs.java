/*
 * Read-only reply entity with a status code at member 1. A missing code reads 0, the same as a
 * sent 0.
 */
package cn.com.bellarex.protobuf.user;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * Reply to renaming a buddy list (20108).
 * Only the status code is declared; no caller reads anything else.
 */
public class SetBuddyListInfoV5RspArgs extends ProtoEntity {
	@ProtoMember(1)
	private int statusCode;

	public int getStatusCode() {
		return statusCode;
	}
}
