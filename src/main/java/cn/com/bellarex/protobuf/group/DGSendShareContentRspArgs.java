/*
 * Deserialised reply carrying just a status code at tag 1; the serializer fills it and callers
 * read it through the getter.
 */
package cn.com.bellarex.protobuf.group;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * Reply to sharing content in a discussion group (40113).
 * Only the status code is declared; no caller reads anything else.
 */
public class DGSendShareContentRspArgs extends ProtoEntity {
	@ProtoMember(1)
	private int statusCode;

	public int getStatusCode() {
		return statusCode;
	}
}
