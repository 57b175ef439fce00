/*
 * Protobuf entity with one int user id at member 1, exposed read-only; an absent id reads as 0.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * One event of BNPermissionRequestV5ReqArgs.
 */
public class RequestEvent extends ProtoEntity {
	@ProtoMember(1)
	private int userId;

	public int getUserId() {
		return userId;
	}
}
