/*
 * Holds one member's entry within a presence change as ten numbered fields. These are the uri,
 * state, nickname, client type, identity, an invite setting, gender, portraitCrc, svcid and
 * modifyByAdmin. Entries sit in the member list of BNPGPresenceChangedV5Group.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class BNPGPresenceChangedV5GroupMember extends ProtoEntity {

    @ProtoMember(1)
    private String uri;

    /**
     * The fields state, identity, enableMemberInvited, gender, svcid and modifyByAdmin are all
     * ints that read 0 when unset. Reading 0 therefore does not show whether the setter was ever
     * called.
     */
    @ProtoMember(2)
    private int state;

    @ProtoMember(3)
    private String nickname;

    /**
     * Held as a String, unlike the int codes around it, so it reads null rather than 0 until set.
     */
    @ProtoMember(4)
    private String clientType;

    @ProtoMember(5)
    private int identity;

    @ProtoMember(6)
    private int enableMemberInvited;

    @ProtoMember(7)
    private int gender;

    @ProtoMember(8)
    private String portraitCrc;

    @ProtoMember(9)
    private int svcid;

    /**
     * An int rather than a boolean, so any value can be stored; nothing limits it to 0 or 1.
     */
    @ProtoMember(10)
    private int modifyByAdmin;

    public BNPGPresenceChangedV5GroupMember() {
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public int getIdentity() {
        return identity;
    }

    public void setIdentity(int identity) {
        this.identity = identity;
    }

    public int getEnableMemberInvited() {
        return enableMemberInvited;
    }

    public void setEnableMemberInvited(int enableMemberInvited) {
        this.enableMemberInvited = enableMemberInvited;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getPortraitCrc() {
        return portraitCrc;
    }

    public void setPortraitCrc(String portraitCrc) {
        this.portraitCrc = portraitCrc;
    }

    public int getSvcid() {
        return svcid;
    }

    public void setSvcid(int svcid) {
        this.svcid = svcid;
    }

    public int getModifyByAdmin() {
        return modifyByAdmin;
    }

    public void setModifyByAdmin(int modifyByAdmin) {
        this.modifyByAdmin = modifyByAdmin;
    }

}
