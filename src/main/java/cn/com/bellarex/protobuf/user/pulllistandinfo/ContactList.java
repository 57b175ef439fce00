/*
 * Gathers a contact-list snapshot: a string version, the groups, and three lists of
 * ContactSummaryInfo for buddies, chat friends and the block list. A count of remaining contacts
 * sits at tag 6. The three summary lists share one element type, so each category uses the same
 * entry shape.
 */
package cn.com.bellarex.protobuf.user.pulllistandinfo;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

/**
 * 联系人列表
 */
public class ContactList extends ProtoEntity {
	/**
	 * 1. 分组版本号
	 */
	@ProtoMember(1)
	private String version;
	/**
	 * 2. 分组信息
	 */
	@ProtoMember(2)
	private List<ContactGroup> contactGroup;
	/**
	 * 3. 联系人
	 */
	@ProtoMember(3)
	private List<ContactSummaryInfo> buddies;
	/**
	 * 4. 飞聊好友
	 */
	@ProtoMember(4)
	private List<ContactSummaryInfo> chatfriends;
	/**
	 * 5. 黑名单
	 */
	@ProtoMember(5)
	private List<ContactSummaryInfo> blackList;
	/**
	 * 6. 其余联系人数
	 */
	@ProtoMember(6)
	private int restCount;

	/**
	 * restCount reports contacts left out of the lists here; it is 0 on a fresh object, which
	 * cannot be told apart from a real zero.
	 */
	public int getRestCount() {
		return restCount;
	}

	public void setRestCount(int restCount) {
		this.restCount = restCount;
	}

	/**
	 * Here the version is a String, unlike the int list versions in GetListReqArgs and
	 * PubPlatformList.
	 */
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public List<ContactGroup> getContactGroup() {
		return contactGroup;
	}

	public void setContactGroup(List<ContactGroup> contactGroup) {
		this.contactGroup = contactGroup;
	}

	public List<ContactSummaryInfo> getBuddies() {
		return buddies;
	}

	public void setBuddies(List<ContactSummaryInfo> buddies) {
		this.buddies = buddies;
	}

	public List<ContactSummaryInfo> getChatfriends() {
		return chatfriends;
	}

	public void setChatfriends(List<ContactSummaryInfo> chatfriends) {
		this.chatfriends = chatfriends;
	}

	public List<ContactSummaryInfo> getBlackList() {
		return blackList;
	}

	public void setBlackList(List<ContactSummaryInfo> blackList) {
		this.blackList = blackList;
	}

}
