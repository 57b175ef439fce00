/*
 * Describes one contact as a nineteen-field protobuf entity covering an action string, numeric
 * ids, names, status strings, carrier data and a version counter, along with string constants for
 * actions and carriers. Each field has a plain getter and setter that store and return values
 * unchanged, so no field is checked or derived from another.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class Buddy extends ProtoEntity{

	/**
	 * None of the shown methods read these constants; setAction and setCarrier accept any string,
	 * so nothing limits those fields to these values.
	 */
	public static final String ACTION_ADD = "add";
	public static final String ACTION_REMOVE = "remove";
	public static final String ACTION_UPDATE = "update";
	public static final String CARRIER_CMCC = "CMCC";
	public static final String CARRIER_CMHK = "CMHK";
	/**
	 * Tags run 1 to 19 without gaps; reusing any of them for a different field would make peers
	 * decode existing data into the wrong member.
	 */
	@ProtoMember(1)
	private String action;
	
	@ProtoMember(2)
	private int userId;
	
	@ProtoMember(3)
	private String localName;
	
	@ProtoMember(4)
	private String nickName;
	
	@ProtoMember(5)
	private String impresa;
	
	/**
	 * Held as a String, not a number, so comparing two values needs String.equals.
	 */
	@ProtoMember(6)
	private String portraitCrc;
	
	@ProtoMember(7)
	private int sid;
	
	@ProtoMember(8)
	private String contactListId;
	
	@ProtoMember(9)
	private String mobileNo;
	
	/**
	 * personalVersion is an int and reads 0 until set, so 0 also covers absent.
	 */
	@ProtoMember(10)
	private int personalVersion;
	
	@ProtoMember(11)
	private String uri;
	
	@ProtoMember(12)
	private String relationStatus;
	
	@ProtoMember(13)
	private String smsOnlineStatus;
	
	@ProtoMember(14)
	private String carrier;
	
	@ProtoMember(15)
	private int carrierStatus;
	
	/**
	 * premission, basicServiceStatus and services are free-form strings here; the class does not
	 * parse them.
	 */
	@ProtoMember(16)
	private String premission;

	/**
	 * The field name starts with a capital letter, unlike the others; its accessors are still
	 * getScoreLevel and setScoreLevel, and the setter needs no this. because its parameter differs
	 * in case.
	 */
	@ProtoMember(17)
	private int ScoreLevel;
	
	@ProtoMember(18)
	private String basicServiceStatus;
	
	@ProtoMember(19)
	private String services;
	

	@Override
	public String toString() {
		// Prints the fields from action to carrier in tag order for logging; null Strings appear
		// as null.
		return "Buddy [action=" + action + ", userId=" + userId
				+ ", localName=" + localName + ", nickName=" + nickName
				+ ", impresa=" + impresa + ", portraitCrc=" + portraitCrc
				+ ", sid=" + sid + ", contactListId=" + contactListId
				+ ", mobileNo=" + mobileNo + ", personalVersion="
				+ personalVersion + ", uri=" + uri + ", relationStatus="
				+ relationStatus + ", smsOnlineStatus=" + smsOnlineStatus
				+ ",carrier=" + carrier + "]";
	}

	public int getScoreLevel() {
		return ScoreLevel;
	}

	public void setScoreLevel(int scoreLevel) {
		ScoreLevel = scoreLevel;
	}

	public String getBasicServiceStatus() {
		return basicServiceStatus;
	}

	public void setBasicServiceStatus(String basicServiceStatus) {
		this.basicServiceStatus = basicServiceStatus;
	}

	public String getServices() {
		return services;
	}

	public void setServices(String services) {
		this.services = services;
	}

	public String getPremission() {
		return premission;
	}

	public void setPremission(String premission) {
		this.premission = premission;
	}

	public String getCarrier() {
		return carrier;
	}

	public void setCarrier(String carrier) {
		this.carrier = carrier;
	}

	public int getCarrierStatus() {
		return carrierStatus;
	}

	public void setCarrierStatus(int carrierStatus) {
		this.carrierStatus = carrierStatus;
	}

	public String getSmsOnlineStatus() {
		return smsOnlineStatus;
	}

	public void setSmsOnlineStatus(String smsOnlineStatus) {
		this.smsOnlineStatus = smsOnlineStatus;
	}

	public String getRelationStatus() {
		return relationStatus;
	}

	public void setRelationStatus(String relationStatus) {
		this.relationStatus = relationStatus;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getContactListId() {
		return contactListId;
	}

	public void setContactListId(String contactListId) {
		this.contactListId = contactListId;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public int getPersonalVersion() {
		return personalVersion;
	}

	public void setPersonalVersion(int personalVersion) {
		this.personalVersion = personalVersion;
	}

	public int getSid() {
		return sid;
	}

	public void setSid(int sid) {
		this.sid = sid;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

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

	
}
