/*
 * Decoded reply carrying only statusCode at tag 1, which is read through its getter.
 */
package cn.com.bellarex.protobuf.message;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * Reply to the message receipt (30108).
 */
public class ReceiveMessageResponseRspArgs extends ProtoEntity {
	@ProtoMember(1)
	private int statusCode;

	public int getStatusCode() {
		return statusCode;
	}
}
