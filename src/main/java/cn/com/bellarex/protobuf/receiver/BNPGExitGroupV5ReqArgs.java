/*
 * Records one member leaving a group as six numbered fields. These are the group uri, the leaving
 * member's uri, user id, nickname and identity, and a member list version string. Values go in
 * through the setters and come back unchanged through the getters.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class BNPGExitGroupV5ReqArgs extends ProtoEntity {

    @ProtoMember(1)
    private String groupUri;

    @ProtoMember(2)
    private String groupExitMemberUri;

    /**
     * This field and groupExitMemberIdentity are ints that read 0 if never set, so a 0 here cannot
     * be told apart from an unset value.
     */
    @ProtoMember(3)
    private int groupExitUserId;

    @ProtoMember(4)
    private String groupExitMemberNickname;

    @ProtoMember(5)
    private int groupExitMemberIdentity;

    /**
     * Kept as text; this class neither parses nor compares it.
     */
    @ProtoMember(6)
    private String groupMemberListMajorVersion;

    public BNPGExitGroupV5ReqArgs() {
    }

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

    public int getGroupExitUserId() {
        return groupExitUserId;
    }

    public void setGroupExitUserId(int groupExitUserId) {
        this.groupExitUserId = groupExitUserId;
    }

    public String getGroupExitMemberNickname() {
        return groupExitMemberNickname;
    }

    public void setGroupExitMemberNickname(String groupExitMemberNickname) {
        this.groupExitMemberNickname = groupExitMemberNickname;
    }

    public int getGroupExitMemberIdentity() {
        return groupExitMemberIdentity;
    }

    /**
     * Takes any int; no range of identity values is enforced here.
     */
    public void setGroupExitMemberIdentity(int groupExitMemberIdentity) {
        this.groupExitMemberIdentity = groupExitMemberIdentity;
    }

    public String getGroupMemberListMajorVersion() {
        return groupMemberListMajorVersion;
    }

    public void setGroupMemberListMajorVersion(String groupMemberListMajorVersion) {
        this.groupMemberListMajorVersion = groupMemberListMajorVersion;
    }
}
