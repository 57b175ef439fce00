/*
 * Names one group by uri together with two member-list version strings, major and minor; it is the
 * element type of the groupMembers list in PGGetGroupMembersGroupReq.
 */
package cn.com.bellarex.protobuf.pgroup;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class PGGetGroupMembersReq extends ProtoEntity {
	@ProtoMember(1)
	private String groupUri;
	/**
	 * Both versions are opaque strings; nothing checks that they are numeric or that minor is set
	 * only together with major.
	 */
	@ProtoMember(2)
	private String membersMajorVersion;
	@ProtoMember(3)
	private String membersMinorVersion;

	public String getGroupUri() {
		return groupUri;
	}

	public void setGroupUri(String groupUri) {
		this.groupUri = groupUri;
	}

	public String getMembersMajorVersion() {
		return membersMajorVersion;
	}

	public void setMembersMajorVersion(String membersMajorVersion) {
		this.membersMajorVersion = membersMajorVersion;
	}

	public String getMembersMinorVersion() {
		return membersMinorVersion;
	}

	public void setMembersMinorVersion(String membersMinorVersion) {
		this.membersMinorVersion = membersMinorVersion;
	}

}
