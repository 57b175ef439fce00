/*
 * Carries a group URI together with major and minor member-list version strings under tags 1 to 3,
 * with getters, setters and a toString that prints all three.
 */
package cn.com.bellarex.protobuf.group;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class DGGetGroupMembersReqArgs extends ProtoEntity {

	@ProtoMember(1) private String uri;
	/**
	 * Both version fields are strings passed through unchanged, and no comparison or parsing of
	 * them happens here.
	 */
	@ProtoMember(2) private String membersMajorVersion;
	@ProtoMember(3) private String membersMinorVersion;
	
	@Override
    public String toString() {
        return "DGGetGroupMembersReqArgs [uri=" + uri + ", membersMajorVersion=" + membersMajorVersion + ", membersMinorVersion="
                + membersMinorVersion + "]";
    }


    public String getUri() {
		return uri;
	}
	public void setUri(String uri) {
		this.uri = uri;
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
