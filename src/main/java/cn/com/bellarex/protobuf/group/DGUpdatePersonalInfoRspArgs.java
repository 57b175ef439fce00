/*
 * Decoded reply with a single field: statusCode at tag 1, which holds the Java default of 0 until
 * decoding sets it.
 */
package cn.com.bellarex.protobuf.group;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * Reply to the group personal-info update (40111).
 * Only the status code is declared; no caller reads anything else.
 */
public class DGUpdatePersonalInfoRspArgs extends ProtoEntity {
	@ProtoMember(1)
	private int statusCode;

	public int getStatusCode() {
		return statusCode;
	}
}
