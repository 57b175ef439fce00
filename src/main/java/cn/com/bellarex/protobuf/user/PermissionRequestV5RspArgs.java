/*
 * Response payload with a status code, a contacts version and a list of PermissionRequestV5Rsp
 * entries that answer the request's buddies list.
 */
package cn.com.bellarex.protobuf.user;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

public class PermissionRequestV5RspArgs extends ProtoEntity {
	
	/**
	 * This is a primitive int, so it reads 0 until a value is set.
	 */
	@ProtoMember(1)
	private int statusCode;
	
	@ProtoMember(2)
	private String contactsVersion;
	
	@ProtoMember(3)
	private List<PermissionRequestV5Rsp> buddies;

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

	public void setBuddies(List<PermissionRequestV5Rsp> buddies) {
		this.buddies = buddies;
	}

	public List<PermissionRequestV5Rsp> getBuddies() {
		return buddies;
	}
	

}
