/*
 * Holds a reply with an int status code and three strings (target group URI, send time and message
 * id) as tags 1 to 4. It mirrors DGSendImageRspArgs member for member, so code that copies between
 * the two can map each getter to its namesake.
 */
package cn.com.bellarex.protobuf.group;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class DGSendMultimediaRspArgs extends ProtoEntity {
    /**
     * statusCode reads 0 until set, as an int field defaults to 0.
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
     * Built with a StringBuilder, and null strings are appended as the text null rather than
     * causing an error.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("DGSendMultimediaRspArgs [statusCode=")
                .append(statusCode)
                .append(", targetGroupUri=")
                .append(targetGroupUri)
                .append(", sendDatetime=")
                .append(sendDatetime)
                .append(", messageId=")
                .append(messageId)
                .append("]");
        return builder.toString();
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
