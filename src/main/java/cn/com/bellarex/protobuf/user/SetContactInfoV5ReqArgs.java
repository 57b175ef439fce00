/*
 * Request payload gathering SetContactInfoV5Req items, one per contact to update.
 */
package cn.com.bellarex.protobuf.user;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

public class SetContactInfoV5ReqArgs extends ProtoEntity {
	
	@ProtoMember(1)
	private List<SetContactInfoV5Req> contacts;

	/**
	 * Prints each item through SetContactInfoV5Req.toString, which lists all six of its fields.
	 */
	@Override
	public String toString() {
		return "SetContactInfoV5ReqArgs [contacts=" + contacts + "]";
	}

	public List<SetContactInfoV5Req> getContacts() {
		return contacts;
	}

	public void setContacts(List<SetContactInfoV5Req> contacts) {
		this.contacts = contacts;
	}

	
	

}
