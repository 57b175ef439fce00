/*
 * Carries the reply to a multimedia send: status code, target group, send time and message id, on
 * the same tags 1–4 as the image send reply. A toString gives a one-line dump for logging.
 */
package cn.com.bellarex.protobuf.pgroup;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class PGSendMultimediaRspArgs extends ProtoEntity {

    /**
     * Defaults to 0 until set, so an unfilled reply reports status 0.
     */
    @ProtoMember(1)
    private int statusCode;

    @ProtoMember(2)
    private String targetGroupUri;

    @ProtoMember(3)
    private String sendDatetime;

    @ProtoMember(4)
    private String messageId;

    /**
     * Joins the four fields in declaration order. For example, statusCode 200 and messageId "m1"
     * with the others unset give "PGSendMultimediaRspArgs [statusCode=200, targetGroupUri=null,
     * sendDatetime=null, messageId=m1]".
     */
    @Override
    public String toString() {
        return "PGSendMultimediaRspArgs [statusCode=" + statusCode + ", targetGroupUri="
                + targetGroupUri + ", sendDatetime=" + sendDatetime + ", messageId=" + messageId + "]";
    }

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
