/*
 * Deserialised reply carrying only a status code at tag 1, read through the getter.
 */
package cn.com.bellarex.protobuf.group;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * Reply to leaving a discussion group (40103).
 */
public class DGQuitGroupRspArgs extends ProtoEntity {
	@ProtoMember(1)
	private int statusCode;

	public int getStatusCode() {
		return statusCode;
	}
}
