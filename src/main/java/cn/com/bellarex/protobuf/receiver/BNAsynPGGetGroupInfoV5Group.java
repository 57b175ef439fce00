/*
 * Models one group's properties as returned by a group-info query: status, attribute version, URI,
 * name, descriptive texts, search and join policies, member counts, portrait references, create
 * and destroy times, ranks, type and invite permission. Each of the 20 fields has its own
 * @ProtoMember number. Each field also has a getter and setter pair that stores and returns the
 * value unchanged, with no range or format checks. Instances of this class make up the list held
 * by BNAsynPGGetGroupInfoV5ReqArgs.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class BNAsynPGGetGroupInfoV5Group extends ProtoEntity {
	/**
	 * 请求状态码 取值213或者496
	 */
	@ProtoMember(1)
	private int statusCode;

	/**
	 * 属性版本号
	 */
	@ProtoMember(2)
	private String attributesVersion;

	/**
	 * 群格式地址
	 */
	@ProtoMember(3)
	private String uri;

	/**
	 * 群名称
	 */
	@ProtoMember(4)
	private String name;

	/**
	 * 标签分类
	 */
	@ProtoMember(5)
	private String category;

	/**
	 * 群说明信息
	 */
	@ProtoMember(6)
	private String introduce;

	/**
	 * 群公布信息
	 */
	@ProtoMember(7)
	private String bulletin;

	/**
	 * 头像的CRC校验结果
	 */
	@ProtoMember(8)
	private String portraitCrc;

	/**
	 * 群是否允许搜索 取值: restrain:开放搜索;restrain-nodemberlist:开放搜索且不允许查看成员列表;
	 * nosearch:不允许搜索
	 */
	@ProtoMember(9)
	private String searchable;

	/**
	 * 加群是否需要审核 取值: all:所有等级成员可审核加群; allow:普通成员可以允许加群; auto:允许自动加入群;
	 * deny:拒绝加入群
	 */
	@ProtoMember(10)
	private String joinApprovedType;

	/**
	 * 当前成员总数
	 */
	@ProtoMember(11)
	private int currentMemberCount;

	/**
	 * 最大成员限制数
	 */
	@ProtoMember(12)
	private int limitMemberCount;

	/**
	 * 设置群头像时候服务器接受群头像的HDS编码
	 */
	@ProtoMember(13)
	private String setGroupPortraitHds;

	/**
	 * 群头像HDS后的URI格式链接
	 */
	@ProtoMember(14)
	private String getGroupPortraitHds;

	/**
	 * 创建时间 格式：yyyy-MM-dd HH:mm:ss
	 */
	@ProtoMember(15)
	private String createTime;

	/**
	 * 解散时间 格式：yyyy-MM-dd HH:mm:ss
	 */
	@ProtoMember(16)
	private String destroyTime;

	/**
	 * 当前用户在群中的等级, 参见群成员属性章节 取值1-8
	 */
	@ProtoMember(17)
	private int groupRank;

	/**
	 * 群允许的最大级别 取值: 0-10
	 */
	@ProtoMember(18)
	private int maxRank;

	/**
	 * 群类型(1为普通群，0为黄页群) 取值: 0/1
	 */
	@ProtoMember(19)
	private int groupType;

	/**
	 * 是否允许其他人加群的标识, 　0:是允许的; -1:是不允许的
	 */
	@ProtoMember(20)
	private int enableMemberInvited;

	/**
	 * setStatusCode does not check the 213-or-496 rule in the field note; any int is stored, and
	 * an unset instance reports 0.
	 */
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

	/**
	 * The field name itself starts with "set", so its accessors come out as getSetGroupPortraitHds
	 * and setSetGroupPortraitHds.
	 */
	public String getSetGroupPortraitHds() {
		return setGroupPortraitHds;
	}

	public void setSetGroupPortraitHds(String setGroupPortraitHds) {
		this.setGroupPortraitHds = setGroupPortraitHds;
	}

	/**
	 * In the same way this field name starts with "get", which gives getGetGroupPortraitHds and
	 * setGetGroupPortraitHds.
	 */
	public String getGetGroupPortraitHds() {
		return getGroupPortraitHds;
	}

	public void setGetGroupPortraitHds(String getGroupPortraitHds) {
		this.getGroupPortraitHds = getGroupPortraitHds;
	}

	/**
	 * Both times stay as text in the yyyy-MM-dd HH:mm:ss form given in the field notes. Nothing
	 * here parses them, so a value in another format passes through unnoticed.
	 */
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

	/**
	 * The setters do not enforce the 1-8 range noted for groupRank or the 0-10 range noted for
	 * maxRank.
	 */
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

	/**
	 * groupType is an int, so an instance where it was never set reads 0. The field note maps 0 to
	 * the yellow-pages kind rather than a normal group.
	 */
	public int getGroupType() {
		return groupType;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	/**
	 * An unset enableMemberInvited also reads 0, which by the field note means inviting is
	 * allowed; only -1 denies it.
	 */
	public int getEnableMemberInvited() {
		return enableMemberInvited;
	}

	public void setEnableMemberInvited(int enableMemberInvited) {
		this.enableMemberInvited = enableMemberInvited;
	}
}
