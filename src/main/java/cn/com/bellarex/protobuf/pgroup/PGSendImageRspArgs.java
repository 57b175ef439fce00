/*
 * Carries the reply to an image send: a status code, the target group, the send time and the
 * assigned message id. Each field is tagged for ProtoEntity serialization and reached only through
 * plain getters and setters.
 */
package cn.com.bellarex.protobuf.pgroup;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class PGSendImageRspArgs extends ProtoEntity {

    /**
     * An int defaults to 0, so a reply built without setStatusCode carries status 0.
     */
    @ProtoMember(1)
    private int statusCode;

    @ProtoMember(2)
    private String targetGroupUri;

    /**
     * Kept as text exactly as received; no date format is parsed or enforced here.
     */
    @ProtoMember(3)
    private String sendDatetime;

    @ProtoMember(4)
    private String messageId;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getTargetGroupUri() {
        return targetGroupUri;
    }

    public void setTargetGroupUri(String targetGroupUri) {
        this.targetGroupUri = targetGroupUri;
    }

    public String getSendDatetime() {
        return sendDatetime;
    }

    public void setSendDatetime(String sendDatetime) {
        this.sendDatetime = sendDatetime;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

}
