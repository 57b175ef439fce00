/*
 * Decoded reply whose only field, statusCode at tag 1, is read through its getter; it holds 0
 * before any decode sets it.
 */
package cn.com.bellarex.protobuf.message;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * Reply to unfollowing a public account (30106).
 * Only the status code is declared; no caller reads anything else.
 */
public class ClosePublicPlatformV5RspArgs extends ProtoEntity {
	@ProtoMember(1)
	private int statusCode;

	public int getStatusCode() {
		return statusCode;
	}
}
