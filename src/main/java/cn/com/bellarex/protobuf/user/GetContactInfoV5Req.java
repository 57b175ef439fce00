/*
 * Write-only protobuf entry naming one contact by int user id (member 1) and an int version
 * (member 2); unset fields stay 0. The matching response type carries version as a String, so the
 * two are not directly assignable.
 */
package cn.com.bellarex.protobuf.user;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * One contact of GetContactInfosV5ReqArgs.
 */
public class GetContactInfoV5Req extends ProtoEntity {
	@ProtoMember(1)
	private int userId;
	@ProtoMember(2)
	private int version;

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}
