/*
 * Read-only protobuf entry with one contact's id, service status and profile fields at members 1
 * to 13. Every text field, including version and gender, is a String that stays null when absent,
 * while the two ints read 0.
 */
package cn.com.bellarex.protobuf.user;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * One contact of GetContactInfosV5RspArgs; version "0" means unchanged.
 */
public class GetContactInfoV5Rsp extends ProtoEntity {
	@ProtoMember(1)
	private int userId;
	@ProtoMember(2)
	private int basicServiceStatus;
	/**
	 * Compare with "0".equals(version), not ==. A null version is not the same as "0" and must be
	 * handled on its own.
	 */
	@ProtoMember(3)
	private String version;
	@ProtoMember(4)
	private String sid;
	@ProtoMember(5)
	private String uri;
	@ProtoMember(6)
	private String nickName;
	@ProtoMember(7)
	private String impresa;
	@ProtoMember(8)
	private String gender;
	@ProtoMember(9)
	private String birthDate;
	@ProtoMember(10)
	private String userRegion;
	@ProtoMember(11)
	private String mobileNo;
	@ProtoMember(12)
	private String carrier;
	@ProtoMember(13)
	private String portraitCrc;

	public int getUserId() {
		return userId;
	}

	public int getBasicServiceStatus() {
		return basicServiceStatus;
	}

	public String getVersion() {
		return version;
	}

	public String getSid() {
		return sid;
	}

	public String getUri() {
		return uri;
	}

	public String getNickName() {
		return nickName;
	}

	public String getImpresa() {
		return impresa;
	}

	public String getGender() {
		return gender;
	}

	public String getBirthDate() {
		return birthDate;
	}

	public String getUserRegion() {
		return userRegion;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public String getCarrier() {
		return carrier;
	}

	public String getPortraitCrc() {
		return portraitCrc;
	}
}
