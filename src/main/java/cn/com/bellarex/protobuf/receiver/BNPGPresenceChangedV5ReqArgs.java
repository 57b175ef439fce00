/*
 * Forms the top level of a presence change as a single numbered list of
 * BNPGPresenceChangedV5Group, each with its own member list.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

public class BNPGPresenceChangedV5ReqArgs extends ProtoEntity {

    @ProtoMember(1)
    private List<BNPGPresenceChangedV5Group> groupList;

    public BNPGPresenceChangedV5ReqArgs() {
    }

    public List<BNPGPresenceChangedV5Group> getGroupList() {
        // Returns the stored list itself, so changes show in this object. It is null until
        // setGroupList is called.
        return groupList;
    }

    public void setGroupList(List<BNPGPresenceChangedV5Group> groupList) {
        this.groupList = groupList;
    }

}
