/*
 * Carries a list of Buddy records, under protobuf tag 1, for a presence-change request;
 * setContacts stores the given list reference as is.
 */
package cn.com.bellarex.protobuf.user.pulllistandinfo;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

public class BNPresenceChangedReqArgs extends ProtoEntity {
	@ProtoMember(1)
	private List<Buddy> contacts;

	public List<Buddy> getContacts() {
		return contacts;
	}

	public void setContacts(List<Buddy> contacts) {
		this.contacts = contacts;
	}
}
