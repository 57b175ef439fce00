/*
 * Response payload with a status code, a contacts version and the affected buddy list ids. The ids
 * are plain integers here, not the request's wrapper objects.
 */
package cn.com.bellarex.protobuf.user;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

public class DeleteBuddyListV5RspArgs extends ProtoEntity{
	
	@ProtoMember(1)
	private int statusCode;
	@ProtoMember(2)
	private String contactsVersion;
	/**
	 * The elements are boxed Integer values and may be null, so unboxing a null element into an
	 * int throws NullPointerException.
	 */
	@ProtoMember(3)
	private List<Integer> buddyLists;
	public int getStatusCode() {
		return statusCode;
	}
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
	public String getContactsVersion() {
		return contactsVersion;
	}
	public void setContactsVersion(String contactsVersion) {
		this.contactsVersion = contactsVersion;
	}
	public void setBuddyLists(List<Integer> buddyLists) {
		this.buddyLists = buddyLists;
	}
	public List<Integer> getBuddyLists() {
		return buddyLists;
	}
	

}
