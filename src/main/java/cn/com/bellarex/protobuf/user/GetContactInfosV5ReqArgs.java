/*
 * Request payload holding the list of GetContactInfoV5Req entries to be looked up.
 */
package cn.com.bellarex.protobuf.user;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

public class GetContactInfosV5ReqArgs extends ProtoEntity {
	
	@ProtoMember(1)
	private List<GetContactInfoV5Req> contactList;

	public List<GetContactInfoV5Req> getContactList() {
		return contactList;
	}
	/**
	 * Renders the list through its own toString, so each element's toString shapes the output, and
	 * a null list prints as null.
	 */
	@Override
	public String toString() {
		return "GetContactInfosV5ReqArgs [contactList=" + contactList + "]";
	}

	public void setContactList(List<GetContactInfoV5Req> contactList) {
		this.contactList = contactList;
	}
}
