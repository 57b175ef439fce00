/*
 * Read-only profile record decoded from tags 1 to 39 with no gaps: the first eight tags are ints
 * and the rest are Strings. Nothing here sets a field, so every value comes from decoding, and
 * each int reads 0 before that.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * The user's own profile, in Reg2V5RspArgs and BNNotifyCollectionReqArgs.
 */
public class Personal extends ProtoEntity {
	/**
	 * version is an int here, whereas BNPGGroupListV5ReqArgs.version and the discussion-group
	 * versions are Strings.
	 */
	@ProtoMember(1)
	private int version;
	@ProtoMember(2)
	private int userId;
	@ProtoMember(3)
	private int sid;
	/**
	 * birthdayValid at tag 4 is an int, while birthDate at tag 17 is a String; the two are decoded
	 * independently, and nothing here keeps them consistent.
	 */
	@ProtoMember(4)
	private int birthdayValid;
	/**
	 * carrierStatus, emailBindingStatus, saveXenoMsg and setPwdQuestion are ints with no
	 * initializer, so they hold 0 until decoding sets them.
	 */
	@ProtoMember(5)
	private int carrierStatus;
	@ProtoMember(6)
	private int emailBindingStatus;
	@ProtoMember(7)
	private int saveXenoMsg;
	@ProtoMember(8)
	private int setPwdQuestion;
	/**
	 * From tag 9 on, every field is a String, including mobileNo, gender, birthDate and the phone
	 * numbers, so no number or date parsing happens in this class.
	 */
	@ProtoMember(9)
	private String registerEmail;
	@ProtoMember(10)
	private String mobileNo;
	@ProtoMember(11)
	private String uri;
	@ProtoMember(12)
	private String name;
	@ProtoMember(13)
	private String nickname;
	@ProtoMember(14)
	private String gender;
	@ProtoMember(15)
	private String impresa;
	/**
	 * portraitCrc is kept as text, so comparing two of them is a string comparison.
	 */
	@ProtoMember(16)
	private String portraitCrc;
	@ProtoMember(17)
	private String birthDate;
	@ProtoMember(18)
	private String userRegion;
	@ProtoMember(19)
	private String alv2Version;
	@ProtoMember(20)
	private String alv2Warn;
	@ProtoMember(21)
	private String bloodType;
	@ProtoMember(22)
	private String carrier;
	@ProtoMember(23)
	private String carrierRegion;
	@ProtoMember(24)
	private String company;
	@ProtoMember(25)
	private String companyWebsite;
	@ProtoMember(26)
	private String emailBindingAlias;
	/**
	 * globalPermission is a single String at tag 27; this class does not split or parse it.
	 */
	@ProtoMember(27)
	private String globalPermission;
	@ProtoMember(28)
	private String hobby;
	@ProtoMember(29)
	private String homePhone;
	@ProtoMember(30)
	private String jobTitle;
	@ProtoMember(31)
	private String occupation;
	@ProtoMember(32)
	private String otherEmail;
	@ProtoMember(33)
	private String otherPhone;
	@ProtoMember(34)
	private String personalEmail;
	@ProtoMember(35)
	private String primaryEmail;
	@ProtoMember(36)
	private String profile;
	@ProtoMember(37)
	private String smsOnlineStatus;
	@ProtoMember(38)
	private String workEmail;
	@ProtoMember(39)
	private String workPhone;

	public int getVersion() {
		return version;
	}

	public int getUserId() {
		return userId;
	}

	public int getSid() {
		return sid;
	}

	public int getBirthdayValid() {
		return birthdayValid;
	}

	public int getCarrierStatus() {
		return carrierStatus;
	}

	public int getEmailBindingStatus() {
		return emailBindingStatus;
	}

	public int getSaveXenoMsg() {
		return saveXenoMsg;
	}

	public int getSetPwdQuestion() {
		return setPwdQuestion;
	}

	public String getRegisterEmail() {
		return registerEmail;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public String getUri() {
		return uri;
	}

	public String getName() {
		return name;
	}

	public String getNickname() {
		return nickname;
	}

	public String getGender() {
		return gender;
	}

	public String getImpresa() {
		return impresa;
	}

	public String getPortraitCrc() {
		return portraitCrc;
	}

	public String getBirthDate() {
		return birthDate;
	}

	public String getUserRegion() {
		return userRegion;
	}

	public String getAlv2Version() {
		return alv2Version;
	}

	public String getAlv2Warn() {
		return alv2Warn;
	}

	public String getBloodType() {
		return bloodType;
	}

	public String getCarrier() {
		return carrier;
	}

	public String getCarrierRegion() {
		return carrierRegion;
	}

	public String getCompany() {
		return company;
	}

	public String getCompanyWebsite() {
		return companyWebsite;
	}

	public String getEmailBindingAlias() {
		return emailBindingAlias;
	}

	public String getGlobalPermission() {
		return globalPermission;
	}

	public String getHobby() {
		return hobby;
	}

	public String getHomePhone() {
		return homePhone;
	}

	public String getJobTitle() {
		return jobTitle;
	}

	public String getOccupation() {
		return occupation;
	}

	public String getOtherEmail() {
		return otherEmail;
	}

	public String getOtherPhone() {
		return otherPhone;
	}

	public String getPersonalEmail() {
		return personalEmail;
	}

	public String getPrimaryEmail() {
		return primaryEmail;
	}

	public String getProfile() {
		return profile;
	}

	public String getSmsOnlineStatus() {
		return smsOnlineStatus;
	}

	public String getWorkEmail() {
		return workEmail;
	}

	public String getWorkPhone() {
		return workPhone;
	}
}
