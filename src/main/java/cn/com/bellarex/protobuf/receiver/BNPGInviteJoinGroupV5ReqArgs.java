/*
 * Describes an invitation to join a group as ten numbered fields. Fields 1 to 8 cover the group's
 * uri, name, category, introduction, current and limit member counts, validType and
 * inviteGroupGetPortraitHds. Fields 9 and 10 give the inviter's uri and nickname. All state lives
 * in these fields and moves in and out through the accessors, with no checks and no derived
 * values.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class BNPGInviteJoinGroupV5ReqArgs extends ProtoEntity {

    @ProtoMember(1)
    private String inviteGroupUri;

    @ProtoMember(2)
    private String inviteGroupName;

    @ProtoMember(3)
    private String inviteGroupCategory;

    @ProtoMember(4)
    private String inviteGroupIntroduce;

    /**
     * The current and limit counts are separate ints that nothing here ties together. For example,
     * current 250 with limit 200 is stored exactly as given, and both read 0 until set.
     */
    @ProtoMember(5)
    private int inviteGroupCurrentMemberCount;

    @ProtoMember(6)
    private int inviteGroupLimitMemberCount;

    /**
     * A plain int code whose values are not named in this class; it reads 0 until set.
     */
    @ProtoMember(7)
    private int inviteGroupValidType;

    /**
     * Held as a String and passed through untouched.
     */
    @ProtoMember(8)
    private String inviteGroupGetPortraitHds;

    /**
     * This field and the next describe the person who sent the invitation, not the group.
     */
    @ProtoMember(9)
    private String inviteInviterUri;

    @ProtoMember(10)
    private String inviteInviterNickname;

    public BNPGInviteJoinGroupV5ReqArgs() {
    }

    public String getInviteGroupUri() {
        return inviteGroupUri;
    }

    public void setInviteGroupUri(String inviteGroupUri) {
        this.inviteGroupUri = inviteGroupUri;
    }

    public String getInviteGroupName() {
        return inviteGroupName;
    }

    public void setInviteGroupName(String inviteGroupName) {
        this.inviteGroupName = inviteGroupName;
    }

    public String getInviteGroupCategory() {
        return inviteGroupCategory;
    }

    public void setInviteGroupCategory(String inviteGroupCategory) {
        this.inviteGroupCategory = inviteGroupCategory;
    }

    public String getInviteGroupIntroduce() {
        return inviteGroupIntroduce;
    }

    public void setInviteGroupIntroduce(String inviteGroupIntroduce) {
        this.inviteGroupIntroduce = inviteGroupIntroduce;
    }

    public int getInviteGroupCurrentMemberCount() {
        return inviteGroupCurrentMemberCount;
    }

    /**
     * Stores the value without comparing it to inviteGroupLimitMemberCount.
     */
    public void setInviteGroupCurrentMemberCount(int inviteGroupCurrentMemberCount) {
        this.inviteGroupCurrentMemberCount = inviteGroupCurrentMemberCount;
    }

    public int getInviteGroupLimitMemberCount() {
        return inviteGroupLimitMemberCount;
    }

    public void setInviteGroupLimitMemberCount(int inviteGroupLimitMemberCount) {
        this.inviteGroupLimitMemberCount = inviteGroupLimitMemberCount;
    }

    public int getInviteGroupValidType() {
        return inviteGroupValidType;
    }

    public void setInviteGroupValidType(int inviteGroupValidType) {
        this.inviteGroupValidType = inviteGroupValidType;
    }

    public String getInviteGroupGetPortraitHds() {
        return inviteGroupGetPortraitHds;
    }

    public void setInviteGroupGetPortraitHds(String inviteGroupGetPortraitHds) {
        this.inviteGroupGetPortraitHds = inviteGroupGetPortraitHds;
    }

    public String getInviteInviterUri() {
        return inviteInviterUri;
    }

    public void setInviteInviterUri(String inviteInviterUri) {
        this.inviteInviterUri = inviteInviterUri;
    }

    public String getInviteInviterNickname() {
        return inviteInviterNickname;
    }

    public void setInviteInviterNickname(String inviteInviterNickname) {
        this.inviteInviterNickname = inviteInviterNickname;
    }

}
