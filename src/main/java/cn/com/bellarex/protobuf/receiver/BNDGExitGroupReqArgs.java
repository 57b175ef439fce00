/*
 * Reports that a member left a group, carrying the group URI, the leaving member's URI, id and
 * nickname, and a member major-version string. All five are protobuf string fields numbered 1 to
 * 5. The accessors store and return values as given, and toString lists all five for logging.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class BNDGExitGroupReqArgs extends ProtoEntity {

	@ProtoMember(1)
	private String groupUri;

	@ProtoMember(2)
	private String groupExitMemberUri;

	@ProtoMember(3)
	private String groupExitMemberId;

	@ProtoMember(4)
	private String groupExitMemberNickname;

	@ProtoMember(5)
	private String groupMemberMajorVersion;

	public String getGroupUri() {
		return groupUri;
	}

	public void setGroupUri(String groupUri) {
		this.groupUri = groupUri;
	}

	public String getGroupExitMemberUri() {
		return groupExitMemberUri;
	}

	public void setGroupExitMemberUri(String groupExitMemberUri) {
		this.groupExitMemberUri = groupExitMemberUri;
	}

	public String getGroupExitMemberId() {
		return groupExitMemberId;
	}

	public void setGroupExitMemberId(String groupExitMemberId) {
		this.groupExitMemberId = groupExitMemberId;
	}

	public String getGroupExitMemberNickname() {
		return groupExitMemberNickname;
	}

	public void setGroupExitMemberNickname(String groupExitMemberNickname) {
		this.groupExitMemberNickname = groupExitMemberNickname;
	}

	/**
	 * The version is kept as a string. If its text is numeric, comparing two versions as strings
	 * misorders them; for example, "10" sorts before "9".
	 */
	public String getGroupMemberMajorVersion() {
		return groupMemberMajorVersion;
	}

	public void setGroupMemberMajorVersion(String groupMemberMajorVersion) {
		this.groupMemberMajorVersion = groupMemberMajorVersion;
	}

	/**
	 * Each unset value prints as null, so a fresh instance begins "BNDGExitGroup [groupUri=null,
	 * groupExitMemberUri=null".
	 */
	@Override
	public String toString() {
		return "BNDGExitGroup [groupUri=" + groupUri + ", groupExitMemberUri="
				+ groupExitMemberUri + ", groupExitMemberId="
				+ groupExitMemberId + ", groupExitMemberNickname="
				+ groupExitMemberNickname + ", groupMemberMajorVersion="
				+ groupMemberMajorVersion + "]";
	}

}
