/*
 * Write-only protobuf request with five profile strings at members 1 to 5, each set independently.
 * A field the caller skips stays null.
 */
package cn.com.bellarex.protobuf.user;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * Updates the user's own profile (20119); gender is sent as text.
 */
public class SetUserInfoV5ReqArgs extends ProtoEntity {
	@ProtoMember(1)
	private String nickname;
	@ProtoMember(2)
	private String impresa;
	/**
	 * The reply returns gender as an int at member 5. A value read back there must be converted
	 * before it can be passed to setGender.
	 */
	@ProtoMember(3)
	private String gender;
	@ProtoMember(4)
	private String birthDate;
	@ProtoMember(5)
	private String userRegion;

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setImpresa(String impresa) {
		this.impresa = impresa;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}

	public void setUserRegion(String userRegion) {
		this.userRegion = userRegion;
	}
}
