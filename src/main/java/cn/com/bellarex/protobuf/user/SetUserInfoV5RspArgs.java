/*
 * Read-only reply with a status code at member 1 and the profile fields at members 2 to 7. The
 * member numbers are shifted from the request's (nickname is 1 there, 3 here), so the two types do
 * not share one layout.
 */
package cn.com.bellarex.protobuf.user;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * Reply to the profile update (20119); gender comes back as a number, 0 when absent.
 */
public class SetUserInfoV5RspArgs extends ProtoEntity {
	@ProtoMember(1)
	private int statusCode;
	/**
	 * Has no counterpart in SetUserInfoV5ReqArgs; it stays null when the reply omits it.
	 */
	@ProtoMember(2)
	private String name;
	@ProtoMember(3)
	private String nickname;
	@ProtoMember(4)
	private String impresa;
	@ProtoMember(5)
	private int gender;
	@ProtoMember(6)
	private String birthDate;
	@ProtoMember(7)
	private String userRegion;

	public int getStatusCode() {
		return statusCode;
	}

	public String getName() {
		return name;
	}

	public String getNickname() {
		return nickname;
	}

	public String getImpresa() {
		return impresa;
	}

	public int getGender() {
		return gender;
	}

	public String getBirthDate() {
		return birthDate;
	}

	public String getUserRegion() {
		return userRegion;
	}
}
