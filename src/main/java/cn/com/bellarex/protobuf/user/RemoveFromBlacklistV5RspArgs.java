/*
 * Response payload returning a status code, a contacts version and the blocked user id list. It
 * has the same three-member shape as the delete responses in this package.
 */
package cn.com.bellarex.protobuf.user;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

public class RemoveFromBlacklistV5RspArgs extends ProtoEntity {

	@ProtoMember(1)
	private int statusCode;
	
	@ProtoMember(2)
	private String contactsVersion;
	
	/**
	 * The Integer elements may be null, so code that unboxes them should check each one first.
	 */
	@ProtoMember(3)
	private List<Integer> blockedUserId;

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

	public List<Integer> getBlockedUserId() {
		return blockedUserId;
	}

	public void setBlockedUserId(List<Integer> blockedUserId) {
		this.blockedUserId = blockedUserId;
	}
	
}
