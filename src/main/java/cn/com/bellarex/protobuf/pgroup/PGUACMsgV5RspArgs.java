/*
 * Carries the reply to a group message send: status code, target group, send time and message id.
 * The constants give failure and partial-success status codes, and callers compare statusCode with
 * them after decoding.
 */
package cn.com.bellarex.protobuf.pgroup;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class PGUACMsgV5RspArgs extends ProtoEntity {
    /**
     * 敏感词语（越权词或屏蔽词）
     */
    public static final int SEND_MSG_SENSITIVE_WORD = 406;

    /**
     * 亲友圈或成员数为零或用户在固定成员列表中但现在群中为非活动成员（失败）
     */
    public static final int SEND_MSG_NOT_INVITED_RELATIONSHIP = 481;

    /**
     * 因消息发送超频被类型限制（失败）
     */
    public static final int SEND_MSG_UPLIMIT_FREQUENCE = 433;

    /**
     * 因图片消息量超过限制（至少一个成员或部分成员）而发送失败（成功）
     */
    public static final int SEND_MSG_UPLIMIT_IMAGENUMBER = 482;

    /**
     * S-CSCF响应超时（失败）
     */
    public static final int SEND_MSG_RESPONSE_TIMEOUT = 504;

    /**
     * 状态码
     */
    @ProtoMember(1)
    private int statusCode;
    /**
     * 目标群的标识
     */
    @ProtoMember(2)
    private String targetGroupUri;

    /**
     * 发送日期时间
     */
    @ProtoMember(3)
    private String sendDatetime;

    /**
     * 消息ID，失败时为空
     */
    @ProtoMember(4)
    private String messageId;

    /**
     * Returns the raw code as decoded; 0 means it was never set and matches none of the constants
     * above.
     */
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

    /**
     * Null when the send failed, as the field comment notes; check statusCode before using it.
     */
    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

}
