/*
 * Describes one member's settings in one group: the group URI, the member's nickname there, two
 * receive-policy integers and a clientData integer, on tags 1–5. PGUpdatePersonalInfoV5ReqArgs
 * sends a list of these.
 */
package cn.com.bellarex.protobuf.pgroup;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class PGUpdatePersonalInfoReq extends ProtoEntity {

    @ProtoMember(1)
    private String groupUri;

    @ProtoMember(2)
    private String groupNickname;

    /**
     * Both policies are bare ints with no allowed range defined here; an unset policy encodes as
     * 0.
     */
    @ProtoMember(3)
    private int smsRecvPolicy;

    @ProtoMember(4)
    private int msgRecvPolicy;

    /**
     * Also an int defaulting to 0; nothing in this class gives it meaning.
     */
    @ProtoMember(5)
    private int clientData;

    public String getGroupUri() {
        return groupUri;
    }

    public void setGroupUri(String groupUri) {
        this.groupUri = groupUri;
    }

    public String getGroupNickname() {
        return groupNickname;
    }

    public void setGroupNickname(String groupNickname) {
        this.groupNickname = groupNickname;
    }

    public int getSmsRecvPolicy() {
        return smsRecvPolicy;
    }

    public void setSmsRecvPolicy(int smsRecvPolicy) {
        this.smsRecvPolicy = smsRecvPolicy;
    }

    public int getMsgRecvPolicy() {
        return msgRecvPolicy;
    }

    public void setMsgRecvPolicy(int msgRecvPolicy) {
        this.msgRecvPolicy = msgRecvPolicy;
    }

    public int getClientData() {
        return clientData;
    }

    public void setClientData(int clientData) {
        this.clientData = clientData;
    }

}
