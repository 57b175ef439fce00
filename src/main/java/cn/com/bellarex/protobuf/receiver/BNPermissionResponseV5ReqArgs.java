/*
 * Decoded notice holding one repeated list of ResponseEvent entries at tag 1; the getter returns
 * that list itself.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

/**
 * Answers to the user's permission requests (90104).
 */
public class BNPermissionResponseV5ReqArgs extends ProtoEntity {
	@ProtoMember(1)
	private List<ResponseEvent> events;

	public List<ResponseEvent> getEvents() {
		return events;
	}
}
