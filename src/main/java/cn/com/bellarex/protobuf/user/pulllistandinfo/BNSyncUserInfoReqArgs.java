/*
 * Bundles a user's sync data into one request: the personal record, the contact list, the platform
 * list and a list of quota-usage entries, under protobuf tags 1 to 4 in that order. Each field
 * starts null until its setter is called, and the getters hand back the stored objects, not
 * copies.
 */
package cn.com.bellarex.protobuf.user.pulllistandinfo;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

public class BNSyncUserInfoReqArgs extends ProtoEntity {
	@ProtoMember(1)
	private Personal personal;
	@ProtoMember(2)
	private ContactList contactList;
	@ProtoMember(3)
	private PubPlatformList pubPlatformList;
	@ProtoMember(4)
	private List<UserInfoQuotaFrequency> quotaFrequency;

	public Personal getPersonal() {
		return personal;
	}

	public void setPersonal(Personal personal) {
		this.personal = personal;
	}

	public ContactList getContactList() {
		return contactList;
	}

	public void setContactList(ContactList contactList) {
		this.contactList = contactList;
	}

	public PubPlatformList getPubPlatformList() {
		return pubPlatformList;
	}

	public void setPubPlatformList(PubPlatformList pubPlatformList) {
		this.pubPlatformList = pubPlatformList;
	}

	public List<UserInfoQuotaFrequency> getQuotaFrequency() {
		return quotaFrequency;
	}

	public void setQuotaFrequency(List<UserInfoQuotaFrequency> quotaFrequency) {
		this.quotaFrequency = quotaFrequency;
	}
}
