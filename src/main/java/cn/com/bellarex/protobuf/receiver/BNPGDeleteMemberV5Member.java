/*
 * Describes one member removed from a group, pairing the group, the member and the acting admin
 * with a member list version string. Instances fill the list held by BNPGDeleteMemberV5ReqArgs,
 * one entry per removed member.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class BNPGDeleteMemberV5Member extends ProtoEntity {

    @ProtoMember(1)
    private String groupUri;

    @ProtoMember(2)
    private String groupName;

    @ProtoMember(3)
    private String uri;

    /**
     * The only int field, so it reads 0 until set, while every String field here reads null.
     */
    @ProtoMember(4)
    private int userId;

    @ProtoMember(5)
    private String adminUri;

    @ProtoMember(6)
    private String adminName;

    /**
     * The version is held as a String rather than a number, and this class never parses it.
     */
    @ProtoMember(7)
    private String memberListMajorVersion;

    public BNPGDeleteMemberV5Member() {
    }

    public String getGroupUri() {
        return groupUri;
    }

    public void setGroupUri(String groupUri) {
        this.groupUri = groupUri;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getAdminUri() {
        return adminUri;
    }

    public void setAdminUri(String adminUri) {
        this.adminUri = adminUri;
    }

    public String getAdminName() {
        return adminName;
    }

    public void setAdminName(String adminName) {
        this.adminName = adminName;
    }

    public String getMemberListMajorVersion() {
        return memberListMajorVersion;
    }

    public void setMemberListMajorVersion(String memberListMajorVersion) {
        this.memberListMajorVersion = memberListMajorVersion;
    }

}
