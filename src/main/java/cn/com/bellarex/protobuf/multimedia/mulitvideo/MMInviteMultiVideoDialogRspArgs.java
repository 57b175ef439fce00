/*
 * Decoded multi-video reply with only statusCode at tag 1; it has no initializer, so the getter
 * returns 0 before any decode.
 */
package cn.com.bellarex.protobuf.multimedia.mulitvideo;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * Multi-video reply (50116).
 * Only the status code is declared; no caller reads anything else.
 */
public class MMInviteMultiVideoDialogRspArgs extends ProtoEntity {
	@ProtoMember(1)
	private int statusCode;

	public int getStatusCode() {
		return statusCode;
	}
}
