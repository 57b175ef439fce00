/*
 * Describes an invitation to a group chat. It holds a type tag, the group's uri, name, category,
 * introduction, current and maximum member counts and valid type, the inviter's uri and nickname,
 * and a portrait string, tagged @ProtoMember 1 to 11. Unlike the batch-group invite, the counts
 * and codes here are ints. The accessors are plain field reads and writes.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * 邀请群聊
 */
public class BNInviteJoinGroupV5ReqArgs extends ProtoEntity{
	 
	/**
	 * Every new instance starts with type "InviteJoinGroup", so a sender need not set it. setType
	 * can overwrite it with any string, including null.
	 */
	@ProtoMember(1)
	private String type="InviteJoinGroup";
	
	@ProtoMember(2)
	private String groupUri;
	
	@ProtoMember(3)
	private String groupName;
	
	/**
	 * Category and valid type are bare int codes that this class does not define, and an unset
	 * code reads as 0.
	 */
	@ProtoMember(4)
	private int groupCategory;
	
	@ProtoMember(5)
	private String groupIntroduce;
	
	/**
	 * The counts default to 0. Nothing here checks that the current count stays within the limit,
	 * so 60 current against a limit of 50 is accepted.
	 */
	@ProtoMember(6)
	private int groupCurrentMemberCount;
	
	@ProtoMember(7)
	private int groupLimitMemberCount;
	
	@ProtoMember(8)
	private int groupValidType;
	
	@ProtoMember(9)
	private String inviterUri;
	
	@ProtoMember(10)
	private String inviterNickname;

	@ProtoMember(11)
	private String groupGetPortraitHds;
	
	
	public String getGroupGetPortraitHds() {
		return groupGetPortraitHds;
	}

	
	public void setGroupGetPortraitHds(String groupGetPortraitHds) {
		this.groupGetPortraitHds = groupGetPortraitHds;
	}

	public String getType() {
		return type;
	}

	
	public void setType(String type) {
		this.type = type;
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

	
	public int getGroupCategory() {
		return groupCategory;
	}

	
	public void setGroupCategory(int groupCategory) {
		this.groupCategory = groupCategory;
	}

	
	public String getGroupIntroduce() {
		return groupIntroduce;
	}

	
	public void setGroupIntroduce(String groupIntroduce) {
		this.groupIntroduce = groupIntroduce;
	}

	
	public int getGroupCurrentMemberCount() {
		return groupCurrentMemberCount;
	}

	
	public void setGroupCurrentMemberCount(int groupCurrentMemberCount) {
		this.groupCurrentMemberCount = groupCurrentMemberCount;
	}

	
	public int getGroupLimitMemberCount() {
		return groupLimitMemberCount;
	}

	
	public void setGroupLimitMemberCount(int groupLimitMemberCount) {
		this.groupLimitMemberCount = groupLimitMemberCount;
	}

	
	public int getGroupValidType() {
		return groupValidType;
	}

	
	public void setGroupValidType(int groupValidType) {
		this.groupValidType = groupValidType;
	}

	
	public String getInviterUri() {
		return inviterUri;
	}

	
	public void setInviterUri(String inviterUri) {
		this.inviterUri = inviterUri;
	}

	
	public String getInviterNickname() {
		return inviterNickname;
	}

	
	public void setInviterNickname(String inviterNickname) {
		this.inviterNickname = inviterNickname;
	}
	
}
