/*
 * Deserialised reply carrying only a status code at tag 1; it is read through the getter once the
 * serializer has filled it.
 */
package cn.com.bellarex.protobuf.account;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * Reply to unregistration (10105), which sends no request entity.
 */
public class UnRegRspArgs extends ProtoEntity {
	@ProtoMember(1)
	private int statusCode;

	public int getStatusCode() {
		return statusCode;
	}
}
