/*
 * Reports a member joining a group as seven numbered fields. These are the group uri and name, the
 * member's uri, nickname and user id, a member list version string, and an identity int.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class BNPGJoinGroupV5ReqArgs extends ProtoEntity {

    @ProtoMember(1)
    private String groupUri;

    @ProtoMember(2)
    private String groupName;

    @ProtoMember(3)
    private String groupMemberUri;

    @ProtoMember(4)
    private String groupMemberNickname;

    /**
     * Spelled with a lowercase "id", unlike userId in BNPGDeleteMemberV5Member; its getter and
     * setter follow the same spelling.
     */
    @ProtoMember(5)
    private int groupMemberUserid;

    /**
     * Carried as text; this class does not parse or compare it.
     */
    @ProtoMember(6)
    private String groupMemberListMajorVersion;
    
    /**
     * Takes number 7, after the version field. As an int it reads 0 until set, and any value is
     * accepted.
     */
    @ProtoMember(7)
    private int groupIdentity;

    public BNPGJoinGroupV5ReqArgs() {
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

    public String getGroupMemberUri() {
        return groupMemberUri;
    }

    public void setGroupMemberUri(String groupMemberUri) {
        this.groupMemberUri = groupMemberUri;
    }

    public String getGroupMemberNickname() {
        return groupMemberNickname;
    }

    public void setGroupMemberNickname(String groupMemberNickname) {
        this.groupMemberNickname = groupMemberNickname;
    }

    public int getGroupMemberUserid() {
        return groupMemberUserid;
    }

    public void setGroupMemberUserid(int groupMemberUserid) {
        this.groupMemberUserid = groupMemberUserid;
    }

    public String getGroupMemberListMajorVersion() {
        return groupMemberListMajorVersion;
    }

    public void setGroupMemberListMajorVersion(String groupMemberListMajorVersion) {
        this.groupMemberListMajorVersion = groupMemberListMajorVersion;
    }
    
    public int getGroupIdentity() {
        return groupIdentity;
    }

    public void setGroupIdentity(int groupIdentity) {
        this.groupIdentity = groupIdentity;
    }

}
