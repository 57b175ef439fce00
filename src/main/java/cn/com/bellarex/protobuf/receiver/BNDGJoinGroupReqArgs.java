/*
 * Describes joining a batch group-address-book group. It holds the group's uri and name plus one
 * member's uri, id, nickname, major version, portrait CRC and presence, each a String tagged
 * @ProtoMember 1 to 8. The accessors store and return values exactly as given, and toString lists
 * all eight fields for logs.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * 批量群通讯录加入群
 */
public class BNDGJoinGroupReqArgs extends ProtoEntity {
	
	/**
	 * Tags 1 and 2 describe the group, and tags 3 to 8 describe the single member this record
	 * concerns.
	 */
	@ProtoMember(1)
	private String groupUri;
	
	@ProtoMember(2)
	private String groupName;
	
	@ProtoMember(3)
	private String groupMemberUri;
	
	@ProtoMember(4)
	private String groupMemberId;
	
	@ProtoMember(5)
	private String groupMemberNickname;
	
	@ProtoMember(6)
	private String groupMemberMajorVersion;
	
	/**
	 * The CRC is held as received text; no checksum is computed or compared here.
	 */
	@ProtoMember(7)
	private String groupProtraitCrc;
	
	@ProtoMember(8)
	private String groupPresence;
	
	
	
	@Override
    public String toString() {
        // Unset fields print as "null". For example, a record with only groupUri set shows
        // groupName=null and every later field as null.
        return "BNDGJoinGroup [" +
                "groupUri=" + groupUri +
                ", groupName=" + groupName +
                ", groupMemberUri=" + groupMemberUri +
                ", groupMemberId=" + groupMemberId +
                ", groupMemberNickname=" + groupMemberNickname +
                ", groupMemberMajorVersion=" + groupMemberMajorVersion +
                ", groupProtraitCrc=" + groupProtraitCrc +
                ", groupPresence=" + groupPresence +
                "]";
    }
	
	
	public String getGroupUri() {
		return groupUri;
	}
	
	public void setGroupUri(String groupUri) {
		this.groupUri = groupUri;
	}
	
	
	public String getGroupName() {
		return groupName;
	}
	
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	
	
	public String getGroupMemberUri() {
		return groupMemberUri;
	}
	
	public void setGroupMemberUri(String groupMemberUri) {
		this.groupMemberUri = groupMemberUri;
	}
	
	
	public String getGroupMemberId() {
		return groupMemberId;
	}
	
	public void setGroupMemberId(String groupMemberId) {
		this.groupMemberId = groupMemberId;
	}
	
	
	public String getGroupMemberNickname() {
		return groupMemberNickname;
	}
	
	public void setGroupMemberNickname(String groupMemberNickname) {
		this.groupMemberNickname = groupMemberNickname;
	}
	
	
	public String getGroupMemberMajorVersion() {
		return groupMemberMajorVersion;
	}
	
	public void setGroupMemberMajorVersion(String groupMemberMajorVersion) {
		this.groupMemberMajorVersion = groupMemberMajorVersion;
	}
	
	
	public String getGroupProtraitCrc() {
		return groupProtraitCrc;
	}
	
	public void setGroupProtraitCrc(String groupProtraitCrc) {
		this.groupProtraitCrc = groupProtraitCrc;
	}
	
	
	public String getGroupPresence() {
		return groupPresence;
	}
	
	public void setGroupPresence(String groupPresence) {
		this.groupPresence = groupPresence;
	}

}
