/*
 * Decoded reply carrying only statusCode at tag 1; the field reads 0 until decoding sets it.
 */
package cn.com.bellarex.protobuf.pgroup;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * Reply to leaving a group (40149).
 */
public class PGQuitGroupV5RspArgs extends ProtoEntity {
	@ProtoMember(1)
	private int statusCode;

	public int getStatusCode() {
		return statusCode;
	}
}
