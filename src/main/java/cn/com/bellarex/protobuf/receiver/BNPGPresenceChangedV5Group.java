/*
 * Describes one group within a presence change. It holds the group uri, an attributes version,
 * name, category, introduce text, bulletin, portraitCrc, two int settings and a list of
 * BNPGPresenceChangedV5GroupMember. Instances fill the list in BNPGPresenceChangedV5ReqArgs, so a
 * request nests groups, each with its own members.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

public class BNPGPresenceChangedV5Group extends ProtoEntity {

    @ProtoMember(1)
    private String uri;

    /**
     * The version is kept as a String and this class never parses it.
     */
    @ProtoMember(2)
    private String groupAttributesVersion;

    @ProtoMember(3)
    private String name;

    @ProtoMember(4)
    private String category;

    @ProtoMember(5)
    private String introduce;

    @ProtoMember(6)
    private String bulletin;

    @ProtoMember(7)
    private String portraitCrc;

    /**
     * This field and validType are plain ints that read 0 until set; this class defines no named
     * values for them.
     */
    @ProtoMember(8)
    private int enableSearched;

    @ProtoMember(9)
    private int validType;

    /**
     * The member list is field 10 and is null until setMemberList is called. getMemberList returns
     * that same list, so edits made through it change this group.
     */
    @ProtoMember(10)
    private List<BNPGPresenceChangedV5GroupMember> memberList;

    public BNPGPresenceChangedV5Group() {
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getGroupAttributesVersion() {
        return groupAttributesVersion;
    }

    public void setGroupAttributesVersion(String groupAttributesVersion) {
        this.groupAttributesVersion = groupAttributesVersion;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getBulletin() {
        return bulletin;
    }

    public void setBulletin(String bulletin) {
        this.bulletin = bulletin;
    }

    public String getPortraitCrc() {
        return portraitCrc;
    }

    public void setPortraitCrc(String portraitCrc) {
        this.portraitCrc = portraitCrc;
    }

    public int getEnableSearched() {
        return enableSearched;
    }

    public void setEnableSearched(int enableSearched) {
        this.enableSearched = enableSearched;
    }

    public int getValidType() {
        return validType;
    }

    public void setValidType(int validType) {
        this.validType = validType;
    }

    public List<BNPGPresenceChangedV5GroupMember> getMemberList() {
        return memberList;
    }

    public void setMemberList(List<BNPGPresenceChangedV5GroupMember> memberList) {
        this.memberList = memberList;
    }

}
