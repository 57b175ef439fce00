/*
 * Forms the top level of a permission change as a single numbered list of
 * BNPGPermissionChangedV5Group. Each group holds its own member list, so one request can cover
 * several groups.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

public class BNPGPermissionChangedV5ReqArgs extends ProtoEntity {

    @ProtoMember(1)
    private List<BNPGPermissionChangedV5Group> groupList;

    public BNPGPermissionChangedV5ReqArgs() {
    }

    public List<BNPGPermissionChangedV5Group> getGroupList() {
        // Returns the same list reference that was set, or null if none was.
        return groupList;
    }

    public void setGroupList(List<BNPGPermissionChangedV5Group> groupList) {
        this.groupList = groupList;
    }

}
