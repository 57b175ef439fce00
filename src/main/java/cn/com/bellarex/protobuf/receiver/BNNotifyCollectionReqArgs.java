/*
 * Bundles a user's collected data for one notification. It holds a personal profile, contact list
 * information, a list of quota frequencies, a type label and a score, tagged @ProtoMember 1 to 5.
 * The accessors store and return the nested entities and the list by reference, and toString
 * prints all five fields.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

/**
 * 资料汇总，包含个人资料，联系人列表，配额，分数等
 *
 */
public class BNNotifyCollectionReqArgs extends ProtoEntity {
	/**
	 * These type labels are declared beside the type field, but setType does not check against
	 * them, so it accepts any string or null.
	 */
	public static final String TYPE_PRESENCE = "Presence";
	public static final String TYPE_CONTACT_LIST = "ContactList";// 联系列表
	public static final String TYPE_SYNC_USER_INFO = "SyncUserInfo";// 同步个人资料

	@ProtoMember(1)
	private Personal personal;// 个人资料

	@ProtoMember(2)
	private ContactListInfo01 contactList;// 联系列表信息

	/**
	 * The list stays null until it is set, so an absent list and an empty list are different
	 * values to a caller.
	 */
	@ProtoMember(3)
	private List<UserInfoQuotaFrequency> quotaFrequency;// 配额

	@ProtoMember(4)
	private String type;

	@ProtoMember(5)
	private UserInfoScore score;// 用户分数

	
	@Override
	public String toString() {
		return "BNNotifyCollectionReqArgs [personal=" + personal
				+ ", contactList=" + contactList + ", quotaFrequency="
				+ quotaFrequency + ", type=" + type + ", score=" + score + "]";
	}



	public String getType() {
		return type;
	}

	
	public void setType(String type) {
		this.type = type;
	}

	public Personal getPersonal() {
		return personal;
	}

	public void setPersonal(Personal personal) {
		this.personal = personal;
	}

	public ContactListInfo01 getContactList() {
		return contactList;
	}

	public void setContactList(ContactListInfo01 contactList) {
		this.contactList = contactList;
	}

	public List<UserInfoQuotaFrequency> getQuotaFrequency() {
		return quotaFrequency;
	}

	public void setQuotaFrequency(List<UserInfoQuotaFrequency> quotaFrequency) {
		this.quotaFrequency = quotaFrequency;
	}

	
	public UserInfoScore getScore() {
		return score;
	}

	
	public void setScore(UserInfoScore score) {
		this.score = score;
	}
	

}
