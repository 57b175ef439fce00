/*
 * Decoded reply carrying only statusCode at tag 1; before decoding sets it, the getter returns 0.
 */
package cn.com.bellarex.protobuf.message;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * Reply to a bulk SMS (30102).
 */
public class SendBulkSmsV5RspArgs extends ProtoEntity {
	@ProtoMember(1)
	private int statusCode;

	public int getStatusCode() {
		return statusCode;
	}
}
