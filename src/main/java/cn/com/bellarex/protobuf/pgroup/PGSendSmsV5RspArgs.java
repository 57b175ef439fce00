/*
 * Carries the reply to a short-message send: status code, target URI, failure reason, a limit type
 * and the send time. Constants give the success code, the too-frequent code and two limit-type
 * strings, for callers to compare against the decoded fields.
 */
package cn.com.bellarex.protobuf.pgroup;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class PGSendSmsV5RspArgs extends ProtoEntity {
    /**
     * Plain constants that no member of this class reads or sets; any comparison with them happens
     * in calling code.
     */
    public static final String SEND_SMS_DAILY_LIMIT = "sms-daily-limit";

    public static final String SEND_SMS_MONTHLY_LIMIT = "sms-monthly-limit";

    // 成功
    public static final int SEND_SMS_SUCCESS = 280;

    // 短信发送过于频繁
    public static final int SEND_SMS_TOO_FREQUENTLY = 486;

    @ProtoMember(1)
    private int statusCode;

    @ProtoMember(2)
    private String targetUri;

    // 失败时的原因，成功则为空
    @ProtoMember(3)
    private String reason;

    // 频率限制信息的类型
    @ProtoMember(4)
    private String errortype;

    @ProtoMember(5)
    private String sendDatetime;

    /**
     * Dumps all five encoded fields, including reason and errortype, which are null when not set.
     */
    @Override
    public String toString() {
        return "PGSendSmsV5RspArgs [statusCode=" + statusCode + ", targetUri=" + targetUri + ", reason=" + reason
                + ", errortype=" + errortype + ", sendDatetime=" + sendDatetime + "]";
    }

    public String getSendDatetime() {
        return sendDatetime;
    }

    public void setSendDatetime(String sendDatetime) {
        this.sendDatetime = sendDatetime;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getTargetUri() {
        return targetUri;
    }

    public void setTargetUri(String targetUri) {
        this.targetUri = targetUri;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getErrortype() {
        return errortype;
    }

    public void setErrortype(String errortype) {
        this.errortype = errortype;
    }

}
