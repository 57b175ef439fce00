/*
 * Read-only protobuf entity with one status code at member 1. An absent code reads 0,
 * indistinguishable from a sent 0.
 */
package cn.com.bellarex.protobuf.user;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * Per-buddy result of PermissionRequestV5RspArgs.
 * Only the status code is declared; no caller reads anything else.
 */
public class PermissionRequestV5Rsp extends ProtoEntity {
	@ProtoMember(1)
	private int statusCode;

	public int getStatusCode() {
		return statusCode;
	}
}
