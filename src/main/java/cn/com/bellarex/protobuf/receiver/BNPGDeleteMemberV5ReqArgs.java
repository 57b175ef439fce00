/*
 * Wraps a list of BNPGDeleteMemberV5Member entries as the single numbered field of a request, so
 * one request can carry several removals.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

public class BNPGDeleteMemberV5ReqArgs extends ProtoEntity {

    @ProtoMember(1)
    private List<BNPGDeleteMemberV5Member> memberList;

    public BNPGDeleteMemberV5ReqArgs() {
    }

    public List<BNPGDeleteMemberV5Member> getMemberList() {
        // Returns the stored list itself, so changes made through it show in this object. It is
        // null until setMemberList is called.
        return memberList;
    }

    public void setMemberList(List<BNPGDeleteMemberV5Member> memberList) {
        this.memberList = memberList;
    }

}
