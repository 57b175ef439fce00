/*
 * Decoded reply with only statusCode at tag 1, which is read through its getter and holds 0 before
 * decoding.
 */
package cn.com.bellarex.protobuf.pgroup;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * Reply to deleting a group (40125).
 * Only the status code is declared; no caller reads anything else.
 */
public class PGDeleteGroupV5RspArgs extends ProtoEntity {
	@ProtoMember(1)
	private int statusCode;

	public int getStatusCode() {
		return statusCode;
	}
}
