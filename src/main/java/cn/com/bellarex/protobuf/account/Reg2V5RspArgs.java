/*
 * Holds a reply of fourteen fields at tags 1 to 14 for ProtoEntity serialization. These are a
 * status code, a timeout, nested Personal, Reg2V5RspClient, Reg2V5RspQuota, Reg2V5RspScore and
 * CertificationRspArgs entities, a list of Reg2RspCredential entries, a list of service strings
 * and several text values. The SC_ constants name status codes that statusCode may hold, and
 * nothing here checks that a stored code is one of them.
 */
package cn.com.bellarex.protobuf.account;

import cn.com.bellarex.protobuf.receiver.Personal;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

public class Reg2V5RspArgs extends ProtoEntity
{
    /** 用户身份发生变化 */
    public static final int SC_USER_IDENTITY_CHANGED = 430;
    /** 用户名或密码错误 */
    public static final int SC_PASSWORD_ERROR = 401;
    /** NonceId 失效 */
    public static final int SC_PASSWORD_TIMEOUT = 402;
    /** NonceId 重复 */
    public static final int SC_NOCE_REPEATED = 403;
    /** 用户不存在 */
    public static final int SC_USER_NOT_EXIST = 404;
    /** 用户在系统黑名单中 */
    public static final int SC_IS_SYSTEM_BLACKLIST = 405;
    /** 客户端版本过低 */
    public static final int SC_CLIENT_VERSION_TOO_LOW = 409;
    /** 不允许多点登陆 */
    public static final int SC_DONT_ALLOW_MULTIPLE_SIGN_ON = 436;
    /** 存在多点登陆 */
    public static final int SC_IS_LOGGED_IN_MULTIPLE_CLIENTS = 437;
    /** 当前用户存在多点登陆并且不支持多点登陆 */
    public static final int SC_IS_LOGGED_IN_NOT_SUPPORT_MULTIPLE_CLIENTS = 438;
    /** 非OTA */
    public static final int SC_NOT_IN_SERVICE_AREA = 410;
    /** 登陆太频繁 */
    public static final int SC_LOGIN_FREQUENT = 424;
    /** 无需绑定邮箱的用户 */
    public static final int SC_UNSUBSCRIBE_USER_NOT_BINDING_EMAIL = 435;
    /** 用户被冻结 */
    public static final int SC_USER_LOCKED = 494;

    /** 服务器忙 */
    public static final int SC_SERVICE_BUSY = 515;
    /** 服务器维护中 */
    public static final int SC_SERVICE_MAINTAINING = 530;

    /**
     * These four are 571, 573, 575 and 574, declared out of numeric order, and 572 has no constant
     * here.
     */
    public static final int SC_SMS_LOGIN_TIMEOUT = 571;
    public static final int SC_SMS_LOGIN_VERIFYCODE_ERROR = 573;
    public static final int SC_SMS_LOGIN_PASSWORD_ERROR = 575;
    public static final int SC_SMS_LOGIN_MUCH = 574;

    /**
     * 553 is a 5xx value like the server codes above, so testing for the range 500 to 599 alone
     * does not separate it from them.
     */
    public static final int SC_USER_NOT_REGISTER = 553;

    @ProtoMember(9)
    private CertificationRspArgs certification;
    @ProtoMember(4)
    private Reg2V5RspClient client;
    /**
     * Uses the same element type that KeepAliveRspArgs carries at its tag 4.
     */
    @ProtoMember(8)
    private List<Reg2RspCredential> credentials; // Credential
    @ProtoMember(5)
    private String credentialKernel;
    @ProtoMember(6)
    private String epid;
    @ProtoMember(12)
    private String onlineBusinessFlag;
    @ProtoMember(13)
    private String pcActive;
    /**
     * Personal comes from the receiver package and is the only field type here from outside this
     * package.
     */
    @ProtoMember(3)
    private Personal personal;
    @ProtoMember(11)
    private Reg2V5RspQuota quota;
    /** 返回码 */
    @ProtoMember(1)
    private int statusCode;
    @ProtoMember(14)
    private List<String> serviceList;
    /** 客户端应用显示的服务器时间 */
    @ProtoMember(7)
    private String serverTime;
    @ProtoMember(10)
    private Reg2V5RspScore score;
    /** 超时时间 */
    @ProtoMember(2)
    private int timeOut;

    /**
     * Prints eight of the fourteen fields; certification, credentials, pcActive, quota, score and
     * serviceList are left out.
     */
    @Override
    public String toString() {
        return "Reg2V5RspArgs [statusCode=" + statusCode + ", timeOut=" + timeOut + ", personal=" + personal
                + ", client=" + client + ", credentialKernel=" + credentialKernel + ", epid=" + epid + ", serverTime="
                + serverTime + ",onlineBusinessFlag = " + onlineBusinessFlag + "]";
    }

    public CertificationRspArgs getCertification()
    {
        return certification;
    }

    public void setCertification(CertificationRspArgs certification)
    {
        this.certification = certification;
    }

    public List<Reg2RspCredential> getCredentials()
    {
        return credentials;
    }

    public void setCredentials(List<Reg2RspCredential> credentials)
    {
        this.credentials = credentials;
    }

    /**
     * The int default is 0, which matches none of the SC_ constants, so a fresh object reads as no
     * known code.
     */
    public int getStatusCode()
    {
        return statusCode;
    }

    public void setStatusCode(int statusCode)
    {
        this.statusCode = statusCode;
    }

    /**
     * This is a plain int with no unit applied, and it is zero when the field was never set.
     */
    public int getTimeOut()
    {
        return timeOut;
    }

    public void setTimeOut(int timeOut)
    {
        this.timeOut = timeOut;
    }

    public Personal getPersonal()
    {
        return personal;
    }

    public void setPersonal(Personal personal)
    {
        this.personal = personal;
    }

    public Reg2V5RspClient getClient()
    {
        return client;
    }

    public void setClient(Reg2V5RspClient client)
    {
        this.client = client;
    }

    public String getCredentialKernel()
    {
        return credentialKernel;
    }

    public void setCredentialKernel(String credentialKernel)
    {
        this.credentialKernel = credentialKernel;
    }

    public String getEpid()
    {
        return epid;
    }

    public void setEpid(String epid)
    {
        this.epid = epid;
    }

    public String getServerTime()
    {
        return serverTime;
    }

    public void setServerTime(String serverTime)
    {
        this.serverTime = serverTime;
    }

    public String getOnlineBusinessFlag()
    {
        return onlineBusinessFlag;
    }

    public void setOnlineBusinessFlag(String onlineBusinessFlag)
    {
        this.onlineBusinessFlag = onlineBusinessFlag;
    }

    public String getPcActive()
    {
        return pcActive;
    }

    public void setPcActive(String pcActive)
    {
        this.pcActive = pcActive;
    }

    public Reg2V5RspScore getScore()
    {
        return score;
    }

    public void setScore(Reg2V5RspScore score)
    {
        this.score = score;
    }

    /**
     * Can be null, so reading getQuota().getQuotaLimit() needs a null check at each level.
     */
    public Reg2V5RspQuota getQuota()
    {
        return quota;
    }

    public void setQuota(Reg2V5RspQuota quota)
    {
        this.quota = quota;
    }

    public List<String> getServiceList()
    {
        return serviceList;
    }

    public void setServiceList(List<String> serviceList)
    {
        this.serviceList = serviceList;
    }

}
