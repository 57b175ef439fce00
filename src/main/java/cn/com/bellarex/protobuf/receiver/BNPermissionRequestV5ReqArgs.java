/*
 * Decoded notice holding one repeated list of RequestEvent entries at tag 1, which the getter
 * hands out as stored.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

/**
 * Permission requests from other users (90105).
 */
public class BNPermissionRequestV5ReqArgs extends ProtoEntity {
	@ProtoMember(1)
	private List<RequestEvent> events;

	public List<RequestEvent> getEvents() {
		return events;
	}
}
