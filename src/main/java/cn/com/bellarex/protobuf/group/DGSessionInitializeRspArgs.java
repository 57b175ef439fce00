/*
 * Deserialised reply carrying only a status code at tag 1, filled by the serializer and read
 * through the getter.
 */
package cn.com.bellarex.protobuf.group;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * Reply to the group session initialisation (40105).
 */
public class DGSessionInitializeRspArgs extends ProtoEntity {
	@ProtoMember(1)
	private int statusCode;

	public int getStatusCode() {
		return statusCode;
	}
}
