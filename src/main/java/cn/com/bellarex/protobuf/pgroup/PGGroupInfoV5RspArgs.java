/*
 * Group info response: a status code, attributes version and uri, then the group's descriptive
 * text, settings, member counts, portrait values, times, rank and type. Each field is a protobuf
 * member numbered 1 to 20 with a plain getter and setter. No method checks or derives anything, so
 * every field holds exactly what was decoded or set.
 */
package cn.com.bellarex.protobuf.pgroup;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class PGGroupInfoV5RspArgs extends ProtoEntity {

	/**
	 * The int fields (statusCode, the counts, the ranks, groupType and enableMemberInvited)
	 * default to 0 when never set, so a 0 cannot be told apart from an absent value.
	 */
	@ProtoMember(1)
	private int statusCode;
	@ProtoMember(2)
	private String attributesVersion;
	@ProtoMember(3)
	private String uri;

	@ProtoMember(4)
	private String name;
	@ProtoMember(5)
	private String category;
	@ProtoMember(6)
	private String introduce;
	@ProtoMember(7)
	private String bulletin;
	@ProtoMember(8)
	private String portraitCrc;
	/**
	 * searchable and joinApprovedType are strings, not booleans or ints, so callers compare their
	 * text with equals.
	 */
	@ProtoMember(9)
	private String searchable;
	@ProtoMember(10)
	private String joinApprovedType;
	/**
	 * Nothing here keeps currentMemberCount at or below limitMemberCount; a response with 120
	 * members against a limit of 100 is stored as given.
	 */
	@ProtoMember(11)
	private int currentMemberCount;
	@ProtoMember(12)
	private int limitMemberCount;
	/**
	 * Because these field names start with set and get, their accessors are
	 * setSetGroupPortraitHds, getSetGroupPortraitHds, setGetGroupPortraitHds and
	 * getGetGroupPortraitHds.
	 */
	@ProtoMember(13)
	private String setGroupPortraitHds;
	@ProtoMember(14)
	private String getGroupPortraitHds;
	/**
	 * createTime and destroyTime are held as raw strings; this class parses no date format.
	 */
	@ProtoMember(15)
	private String createTime;
	@ProtoMember(16)
	private String destroyTime;
	/**
	 * groupRank and maxRank are independent ints; no code here keeps groupRank at or below
	 * maxRank.
	 */
	@ProtoMember(17)
	private int groupRank;
	@ProtoMember(18)
	private int maxRank;
	@ProtoMember(19)
	private int groupType;
	/**
	 * enableMemberInvited is an int rather than a boolean, so any int value is accepted.
	 */
	@ProtoMember(20)
	private int enableMemberInvited;

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getAttributesVersion() {
		return attributesVersion;
	}

	public void setAttributesVersion(String attributesVersion) {
		this.attributesVersion = attributesVersion;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getBulletin() {
		return bulletin;
	}

	public void setBulletin(String bulletin) {
		this.bulletin = bulletin;
	}

	public String getPortraitCrc() {
		return portraitCrc;
	}

	public void setPortraitCrc(String portraitCrc) {
		this.portraitCrc = portraitCrc;
	}

	public String getSearchable() {
		return searchable;
	}

	public void setSearchable(String searchable) {
		this.searchable = searchable;
	}

	public String getJoinApprovedType() {
		return joinApprovedType;
	}

	public void setJoinApprovedType(String joinApprovedType) {
		this.joinApprovedType = joinApprovedType;
	}

	public int getCurrentMemberCount() {
		return currentMemberCount;
	}

	public void setCurrentMemberCount(int currentMemberCount) {
		this.currentMemberCount = currentMemberCount;
	}

	public int getLimitMemberCount() {
		return limitMemberCount;
	}

	public void setLimitMemberCount(int limitMemberCount) {
		this.limitMemberCount = limitMemberCount;
	}

	public String getSetGroupPortraitHds() {
		return setGroupPortraitHds;
	}

	public void setSetGroupPortraitHds(String setGroupPortraitHds) {
		this.setGroupPortraitHds = setGroupPortraitHds;
	}

	public String getGetGroupPortraitHds() {
		return getGroupPortraitHds;
	}

	public void setGetGroupPortraitHds(String getGroupPortraitHds) {
		this.getGroupPortraitHds = getGroupPortraitHds;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getDestroyTime() {
		return destroyTime;
	}

	public void setDestroyTime(String destroyTime) {
		this.destroyTime = destroyTime;
	}

	public int getGroupRank() {
		return groupRank;
	}

	public void setGroupRank(int groupRank) {
		this.groupRank = groupRank;
	}

	public int getMaxRank() {
		return maxRank;
	}

	public void setMaxRank(int maxRank) {
		this.maxRank = maxRank;
	}

	public int getGroupType() {
		return groupType;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	public int getEnableMemberInvited() {
		return enableMemberInvited;
	}

	public void setEnableMemberInvited(int enableMemberInvited) {
		this.enableMemberInvited = enableMemberInvited;
	}

}
