/*
 * Gathers a list of BNPGPermissionChangedV5GroupMember entries under one group uri. Instances make
 * up the list held by BNPGPermissionChangedV5ReqArgs.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

public class BNPGPermissionChangedV5Group extends ProtoEntity {

    @ProtoMember(1)
    private String groupUri;

    @ProtoMember(2)
    private List<BNPGPermissionChangedV5GroupMember> groupMemberList;

    public BNPGPermissionChangedV5Group() {
    }

    public String getGroupUri() {
        return groupUri;
    }

    public void setGroupUri(String groupUri) {
        this.groupUri = groupUri;
    }

    public List<BNPGPermissionChangedV5GroupMember> getGroupMemberList() {
        // Returns the stored list itself, so edits through it change this object. It is null until
        // setGroupMemberList is called.
        return groupMemberList;
    }

    public void setGroupMemberList(List<BNPGPermissionChangedV5GroupMember> groupMemberList) {
        this.groupMemberList = groupMemberList;
    }

}
