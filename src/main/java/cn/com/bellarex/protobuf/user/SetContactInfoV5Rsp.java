/*
 * Per-contact result item with the same six fields as SetContactInfoV5Req plus a status code as
 * the seventh member. SetContactInfoV5RspArgs lists these items in its reply.
 */
package cn.com.bellarex.protobuf.user;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class SetContactInfoV5Rsp extends ProtoEntity {
	
	/**
	 * Defaults to -1 like the request item, so an id that was never set reads -1, not 0.
	 */
	@ProtoMember(1)
	private int userId = -1;
	
	@ProtoMember(2)
	private String localName;
	
	@ProtoMember(3)
	private int onlineNotify = -1;
	
	@ProtoMember(4)
	private String feikeReadVersion;
	
	@ProtoMember(5)
	private String permission;
	
	@ProtoMember(6)
	private String buddyLists;
	
	/**
	 * The per-item status also starts at -1. The reply-level statusCode in SetContactInfoV5RspArgs
	 * starts at 0 instead.
	 */
	@ProtoMember(7)
	private int statusCode = -1;

	
	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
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

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

}
