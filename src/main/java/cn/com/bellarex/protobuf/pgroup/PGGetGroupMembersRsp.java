/*
 * Read-only member record decoded from tags 1 to 6: five text fields followed by the numeric
 * userId at tag 6.
 */
package cn.com.bellarex.protobuf.pgroup;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * One member of PGGetGroupMembersGroupRsp.members.
 */
public class PGGetGroupMembersRsp extends ProtoEntity {
	@ProtoMember(1)
	private String uri;
	@ProtoMember(2)
	private String nickname;
	@ProtoMember(3)
	private String iicnickname;
	@ProtoMember(4)
	private String t6svcid;
	/**
	 * identity is text here, while BNPGPermissionChangedV5GroupMember keeps identity as an int, so
	 * values from the two must be converted before they are compared.
	 */
	@ProtoMember(5)
	private String identity;
	@ProtoMember(6)
	private int userId;

	public String getUri() {
		return uri;
	}

	public String getNickname() {
		return nickname;
	}

	public String getIicnickname() {
		return iicnickname;
	}

	public String getT6svcid() {
		return t6svcid;
	}

	public String getIdentity() {
		return identity;
	}

	public int getUserId() {
		return userId;
	}
}
