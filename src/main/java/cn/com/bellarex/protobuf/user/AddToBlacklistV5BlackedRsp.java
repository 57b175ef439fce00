/*
 * Read-only protobuf entity holding a single status code at member 1. A missing code reads as 0,
 * the same as an explicit 0.
 */
package cn.com.bellarex.protobuf.user;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * Per-entry result of AddToBlacklistV5RspArgs.
 * Only the status code is declared; no caller reads anything else.
 */
public class AddToBlacklistV5BlackedRsp extends ProtoEntity {
	@ProtoMember(1)
	private int statusCode;

	public int getStatusCode() {
		return statusCode;
	}
}
