/*
 * Holds one page of a contact list as a protobuf entity: a version string, four lists of Buddy
 * entries, a list of ContactGroup entries, and a page index and count. Getters return the stored
 * lists themselves and setters keep the caller's list, so no copy separates this object from its
 * callers.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

public class ContactListInfo01 extends ProtoEntity{

	@ProtoMember(1)
	private String version;
	
	/**
	 * All four Buddy lists share the element type under different tags, so which list a Buddy
	 * lands in is set by its tag, not by any field of Buddy.
	 */
	@ProtoMember(2)
	private List<Buddy> buddies;
	
	@ProtoMember(3)
	private List<ContactGroup> contactGroup;
	
	/**
	 * pageIndex and pageCount are ints that read 0 until set; nothing here checks one against the
	 * other.
	 */
	@ProtoMember(4)
	private int pageIndex;
	
	@ProtoMember(5)
	private int pageCount;
	
	@ProtoMember(6)
	private List<Buddy> chatfriends;
	
	@ProtoMember(7)
	private List<Buddy> blackList;
	
	@ProtoMember(8)
	private List<Buddy> pubPlatformList;

	@Override
	public String toString() {
		// Prints each list through its toString, which calls Buddy.toString per element, so a full
		// page yields one long line.
		return "ContactListInfo01 [version=" + version + ", buddies=" + buddies
				+ ", contactGroup=" + contactGroup + ", pageIndex=" + pageIndex
				+ ", pageCount=" + pageCount + ", chatfriends=" + chatfriends
				+ ", blackList=" + blackList + "]";
	}

	public List<Buddy> getChatfriends() {
		return chatfriends;
	}

	public void setChatfriends(List<Buddy> chatfriends) {
		this.chatfriends = chatfriends;
	}

	public List<Buddy> getBlackList() {
		return blackList;
	}

	public void setBlackList(List<Buddy> blackList) {
		this.blackList = blackList;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public List<ContactGroup> getContactGroup() {
		return contactGroup;
	}

	public void setContactGroup(List<ContactGroup> contactGroup) {
		this.contactGroup = contactGroup;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public List<Buddy> getBuddies() {
		return buddies;
	}

	public void setBuddies(List<Buddy> buddies) {
		this.buddies = buddies;
	}

	public List<Buddy> getPubPlatformList() {
		return pubPlatformList;
	}

	public void setPubPlatformList(List<Buddy> pubPlatformList) {
		this.pubPlatformList = pubPlatformList;
	}

	
}
