/*
 * Per-group result of a member-list fetch: an int status code, the group uri, the major and minor
 * member-list versions as strings, and a list of PGGetGroupMembersRsp entries.
 */
package cn.com.bellarex.protobuf.pgroup;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

public class PGGetGroupMembersGroupRsp extends ProtoEntity {
	/**
	 * statusCode is a primitive int, so a code that was never set reads as 0.
	 */
	@ProtoMember(1)
	private int statusCode;
	@ProtoMember(2)
	private String uri;
	/**
	 * The versions are strings, so any ordering between them must be worked out by the caller;
	 * this class never compares them.
	 */
	@ProtoMember(3)
	private String memberListMajorVersion;
	@ProtoMember(4)
	private String memberListMinorVersion;
	@ProtoMember(5)
	private List<PGGetGroupMembersRsp> members;

	public String getMemberListMinorVersion() {
		return memberListMinorVersion;
	}

	public void setMemberListMinorVersion(String memberListMinorVersion) {
		this.memberListMinorVersion = memberListMinorVersion;
	}

	public List<PGGetGroupMembersRsp> getMembers() {
		return members;
	}

	public void setMembers(List<PGGetGroupMembersRsp> members) {
		this.members = members;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getMemberListMajorVersion() {
		return memberListMajorVersion;
	}

	public void setMemberListMajorVersion(String memberListMajorVersion) {
		this.memberListMajorVersion = memberListMajorVersion;
	}

}
