/*
 * Carries the reply to a personal-settings update. Tags 1–5 hold the same names and types as
 * PGUpdatePersonalInfoReq, and tag 6 adds a status code.
 */
package cn.com.bellarex.protobuf.pgroup;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class PGUpdatePersonalInfoRsp extends ProtoEntity {

    /**
     * Tags 1–5 match PGUpdatePersonalInfoReq field for field, so copying values one to one between
     * the two keeps each on the same tag.
     */
    @ProtoMember(1)
    private String groupUri;

    @ProtoMember(2)
    private String groupNickname;

    @ProtoMember(3)
    private int smsRecvPolicy;

    @ProtoMember(4)
    private int msgRecvPolicy;

    @ProtoMember(5)
    private int clientData;

    /**
     * The status is placed last on tag 6 so it doesn't shift the tags it shares with the request.
     */
    @ProtoMember(6)
    private int statusCode;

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

    /**
     * Defaults to 0 when the reply carries no status.
     */
    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

}
