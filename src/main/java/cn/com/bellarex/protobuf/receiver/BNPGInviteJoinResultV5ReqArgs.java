/*
 * Reports the result of a group invitation: the group uri, an int join result, and the uri and
 * nickname of both the invitee and the inviter.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class BNPGInviteJoinResultV5ReqArgs extends ProtoEntity {

    @ProtoMember(1)
    private String groupUri;

    /**
     * No constants for this result are declared in this class, and it reads 0 until set.
     */
    @ProtoMember(2)
    private int groupJoinResult;

    /**
     * Fields 3 and 4 name the invitee, and fields 5 and 6 name the inviter. Swapping the pairs
     * would swap who is reported as the inviter.
     */
    @ProtoMember(3)
    private String groupInviteeUri;

    @ProtoMember(4)
    private String groupInviteeNickname;

    @ProtoMember(5)
    private String groupInviterUri;

    @ProtoMember(6)
    private String groupInviterNickname;

    public BNPGInviteJoinResultV5ReqArgs() {
    }

    public String getGroupUri() {
        return groupUri;
    }

    public void setGroupUri(String groupUri) {
        this.groupUri = groupUri;
    }

    public int getGroupJoinResult() {
        return groupJoinResult;
    }

    /**
     * Accepts any int, since no set of allowed results is checked here.
     */
    public void setGroupJoinResult(int groupJoinResult) {
        this.groupJoinResult = groupJoinResult;
    }

    public String getGroupInviteeUri() {
        return groupInviteeUri;
    }

    public void setGroupInviteeUri(String groupInviteeUri) {
        this.groupInviteeUri = groupInviteeUri;
    }

    public String getGroupInviteeNickname() {
        return groupInviteeNickname;
    }

    public void setGroupInviteeNickname(String groupInviteeNickname) {
        this.groupInviteeNickname = groupInviteeNickname;
    }

    public String getGroupInviterUri() {
        return groupInviterUri;
    }

    public void setGroupInviterUri(String groupInviterUri) {
        this.groupInviterUri = groupInviterUri;
    }

    public String getGroupInviterNickname() {
        return groupInviterNickname;
    }

    public void setGroupInviterNickname(String groupInviterNickname) {
        this.groupInviterNickname = groupInviterNickname;
    }
}
