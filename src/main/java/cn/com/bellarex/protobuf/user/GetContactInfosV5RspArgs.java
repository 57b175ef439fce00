/*
 * Response payload returning a status code together with a list of GetContactInfoV5Rsp entries. It
 * is the reply counterpart of GetContactInfosV5ReqArgs.
 */
package cn.com.bellarex.protobuf.user;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

public class GetContactInfosV5RspArgs extends ProtoEntity {

	@ProtoMember(1)
	private int statusCode;
	
	@ProtoMember(2)
	private List<GetContactInfoV5Rsp> contactList;

	/**
	 * Includes both fields. statusCode prints as 0 when unset because it is a primitive int.
	 */
	@Override
	public String toString() {
		return "GetContactInfosV5RspArgs [statusCode=" + statusCode
				+ ", contactList=" + contactList + "]";
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public List<GetContactInfoV5Rsp> getContactList() {
		return contactList;
	}

	public void setContactList(List<GetContactInfoV5Rsp> contactList) {
		this.contactList = contactList;
	}
	
}
