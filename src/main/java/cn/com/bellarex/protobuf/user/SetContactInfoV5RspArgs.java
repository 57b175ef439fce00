/*
 * Reply payload with an overall status code, a contact-list version and a list of per-contact
 * SetContactInfoV5Rsp results. Its version field is named contactListVersion, while several other
 * responses in this package use contactsVersion.
 */
package cn.com.bellarex.protobuf.user;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

public class SetContactInfoV5RspArgs extends ProtoEntity {
	
	/**
	 * This is a primitive int without an initializer, so it reads 0 until set.
	 */
	@ProtoMember(1)
	private int statusCode;
	
	@ProtoMember(2)
	private String contactListVersion;
	
	@ProtoMember(3)
	private List<SetContactInfoV5Rsp> contacts;

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getContactListVersion() {
		return contactListVersion;
	}

	public void setContactListVersion(String contactListVersion) {
		this.contactListVersion = contactListVersion;
	}

	public List<SetContactInfoV5Rsp> getContacts() {
		return contacts;
	}

	public void setContacts(List<SetContactInfoV5Rsp> contacts) {
		this.contacts = contacts;
	}
	
	

}
