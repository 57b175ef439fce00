/*
 * Decoded reply with only statusCode at tag 1; the getter returns 0 if no decode has set it.
 */
package cn.com.bellarex.protobuf.multimedia;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * Reply to the download-finished notice (50102).
 */
public class MMFinishDownloadRspArgs extends ProtoEntity {
	@ProtoMember(1)
	private int statusCode;

	public int getStatusCode() {
		return statusCode;
	}
}
