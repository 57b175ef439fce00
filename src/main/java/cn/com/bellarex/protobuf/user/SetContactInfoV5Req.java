/*
 * Per-contact update item with a user id, a local name, an online-notify value, a read-version
 * string, a permission string and a buddy-list string. SetContactInfoV5ReqArgs collects these
 * items.
 */
package cn.com.bellarex.protobuf.user;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class SetContactInfoV5Req extends ProtoEntity {

	/**
	 * Starts at -1 instead of 0, so an id that was never set reads -1 and can be told apart from
	 * an explicit id of 0.
	 */
	@ProtoMember(1)
	private int userId = -1;
	
	@ProtoMember(2)
	private String localName;
	
	/**
	 * Also starts at -1, so an untouched value reads -1 rather than 0. The four string fields
	 * default to null.
	 */
	@ProtoMember(3)
	private int onlineNotify = -1;
	
	@ProtoMember(4)
	private String feikeReadVersion;
	
	@ProtoMember(5)
	private String permission;
	
	@ProtoMember(6)
	private String buddyLists;

	@Override
	public String toString() {
		return "SetContactInfoV5Req [userId=" + userId + ", localName="
				+ localName + ", onlineNotify=" + onlineNotify
				+ ", feikeReadVersion=" + feikeReadVersion + ", permission="
				+ permission + ", buddyLists=" + buddyLists + "]";
	}

	public String getLocalName() {
		return localName;
	}

	public void setLocalName(String localName) {
		this.localName = localName;
	}

	public int getOnlineNotify() {
		return onlineNotify;
	}

	public void setOnlineNotify(int onlineNotify) {
		this.onlineNotify = onlineNotify;
	}

	public String getFeikeReadVersion() {
		return feikeReadVersion;
	}

	public void setFeikeReadVersion(String feikeReadVersion) {
		this.feikeReadVersion = feikeReadVersion;
	}

	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}

	public String getBuddyLists() {
		return buddyLists;
	}

	public void setBuddyLists(String buddyLists) {
		this.buddyLists = buddyLists;
	}
	
	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getUserId() {
		return userId;
	}
	
	
}
