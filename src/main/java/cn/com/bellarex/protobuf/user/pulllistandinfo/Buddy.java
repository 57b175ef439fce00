/*
 * Holds one contact's profile and status fields, each bound to a protobuf tag from 1 to 14 that
 * matches the numbered field comments, so a tag must stay fixed once peers exchange this message.
 * Strings stay null and ints stay 0 on a fresh object until set. The class adds no checks, and
 * each accessor just reads or writes its own field.
 */
package cn.com.bellarex.protobuf.user.pulllistandinfo;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * 联系人信息
 */
public class Buddy extends ProtoEntity {
	/**
	 * 1. 联系人用户ID
	 */
	@ProtoMember(1)
	private int userId;
	/**
	 * 2. 联系人飞信号
	 */
	@ProtoMember(2)
	private String uri;
	/**
	 * 3. 昵称
	 */
	@ProtoMember(3)
	private String nickName;
	/**
	 * 4. 个性签名
	 */
	@ProtoMember(4)
	private String impresa;
	/**
	 * 5. 头像CRC
	 */
	@ProtoMember(5)
	private String portraitCrc;
	/**
	 * 6. 状态
	 */
	@ProtoMember(6)
	private int sid;
	/**
	 * 7. 手机号码
	 */
	@ProtoMember(7)
	private String mobileNo;
	/**
	 * 8. 联系人个人信息版本
	 */
	@ProtoMember(8)
	private int PersonalVersion;
	/**
	 * 9. 短信在线状态
	 */
	@ProtoMember(9)
	private String smsOnlineStatus;
	/**
	 * 10. 当前使用的运营商类型
	 */
	@ProtoMember(10)
	private String carrier;
	/**
	 * 11. 当前运营商的状态
	 */
	@ProtoMember(11)
	private int carrierStatus;
	/**
	 * 12. 基本服务状态
	 */
	@ProtoMember(12)
	private int basicServiceStatus;
	/**
	 * 13. 积分等级
	 */
	@ProtoMember(13)
	private int scoreLevel;
	/**
	 * 14. 服务信息
	 */
	@ProtoMember(14)
	private String services;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getImpresa() {
		return impresa;
	}

	public void setImpresa(String impresa) {
		this.impresa = impresa;
	}

	public String getPortraitCrc() {
		return portraitCrc;
	}

	public void setPortraitCrc(String portraitCrc) {
		this.portraitCrc = portraitCrc;
	}

	/**
	 * Status is an int code; the class gives no meaning to its values, so callers must agree on
	 * them.
	 */
	public int getSid() {
		return sid;
	}

	public void setSid(int sid) {
		this.sid = sid;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public int getPersonalVersion() {
		return PersonalVersion;
	}

	/**
	 * Assigns without this. because the field name starts with a capital letter and so does not
	 * clash with the lowercase parameter.
	 */
	public void setPersonalVersion(int personalVersion) {
		PersonalVersion = personalVersion;
	}

	/**
	 * SMS online status is kept as a string, unlike sid, which is an int.
	 */
	public String getSmsOnlineStatus() {
		return smsOnlineStatus;
	}

	public void setSmsOnlineStatus(String smsOnlineStatus) {
		this.smsOnlineStatus = smsOnlineStatus;
	}

	public String getCarrier() {
		return carrier;
	}

	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	/**
	 * Carrier status is an int code kept apart from the carrier string at tag 10.
	 */
	public int getCarrierStatus() {
		return carrierStatus;
	}

	public void setCarrierStatus(int carrierStatus) {
		this.carrierStatus = carrierStatus;
	}

	public int getBasicServiceStatus() {
		return basicServiceStatus;
	}

	public void setBasicServiceStatus(int basicServiceStatus) {
		this.basicServiceStatus = basicServiceStatus;
	}

	public int getScoreLevel() {
		return scoreLevel;
	}

	public void setScoreLevel(int scoreLevel) {
		this.scoreLevel = scoreLevel;
	}

	/**
	 * Services come as one string; any inner structure is left to the caller to parse.
	 */
	public String getServices() {
		return services;
	}

	public void setServices(String services) {
		this.services = services;
	}
}
