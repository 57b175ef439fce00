/*
 * Response payload with a status code, a contacts version string and a list of DelBuddyV5BuddyRsp
 * entries. Each is a numbered ProtoEntity member exposed through plain accessors.
 */
package cn.com.bellarex.protobuf.user;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

public class DelBuddyV5RspArgs extends ProtoEntity {
	
	/**
	 * This is a primitive int with no initializer, so it reads 0 until set, and an unset code
	 * cannot be told apart from an explicit 0.
	 */
	@ProtoMember(1)
	private int statusCode;
	@ProtoMember(2)
	private String contactsVersion;
	@ProtoMember(3)
	private List<DelBuddyV5BuddyRsp> buddies;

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

	public void setBuddies(List<DelBuddyV5BuddyRsp> buddies) {
		this.buddies = buddies;
	}

	public List<DelBuddyV5BuddyRsp> getBuddies() {
		return buddies;
	}
	
	
}
