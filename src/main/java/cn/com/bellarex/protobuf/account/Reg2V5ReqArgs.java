/*
 * Holds a request of twenty-one fields bound to protobuf tags 1 to 21 for ProtoEntity
 * serialization, together with constants for values some of those fields take. Capability and
 * event constants are powers of two that combine with bitwise OR, as CAP_V4_DEFAULT does. However,
 * caps, capsex and events are strings, so a combined int has to be turned into text before its
 * setter is called. formatParam joins several strings with ';' into one string.
 */
package cn.com.bellarex.protobuf.account;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * Reg2V5ReqArgs
 */
public class Reg2V5ReqArgs extends ProtoEntity
{
    // user status
    /** HIDE */
    public static final int STATUS_HIDE = 0;
    /** ONLINE */
    public static final int STATUS_ONLINE = 400;

    // isolateOnline
    public static final String ISOLATE_ONLINE_TRUE = "0";
    /**
     * TRUE is "0" and FALSE is "1", the reverse of a usual 0/1 reading, and setIsolateOnline
     * stores any string without checking it.
     */
    public static final String ISOLATE_ONLINE_FALSE = "1";
    public static final String USER_PARAM_ALL = "v4default";

    // caps
    public static final int CAP_NONE = 0;
    /**
     * CAPEX_NC and CAP_SIMPLE_IM both equal 1, and several later CAPEX_ values repeat CAP_ values;
     * for example, CAPEX_OFFLINE_NUDGE and CAP_NOT_ACCEPT_CONTACTS are both 16384. A bit therefore
     * reads differently depending on which mask it sits in.
     */
    public static final int CAPEX_NC = 1;
    public static final int CAP_SIMPLE_IM = 1;

    public static final int CAP_IM_SESSION = 2;
    public static final int CAP_TEMP_GROUP = 4;
    /**
     * CAP_POC is left out of CAP_V4_DEFAULT below, which is why that sum is 503 and not 511.
     */
    public static final int CAP_POC = 8;
    public static final int CAP_PERSONAL_GROUP = 16;
    public static final int CAP_XENO_IM = 32;

    public static final int CAP_DIRECT_SMS = 64;
    public static final int CAP_SMS_TO_FETION = 128;
    public static final int CAP_IM_RELAY = 256;
    public static final int CAP_MULTI_CLIENT = 1024;
    public static final int CAP_ROBOT_AGENT = 2048;

    /**
     * These four are 1 << 12, 1 << 15, 1 << 13 and 1 << 14, listed out of bit order.
     */
    public static final int CAP_SMS_TO_FETION_V2 = 4096;
    public static final int CAP_CC_FROM_SMS = 32768;
    public static final int CAP_NOT_ACCEPT_MESSAGE = 8192;
    public static final int CAP_NOT_ACCEPT_CONTACTS = 16384;

    public static final int CAP_AL_INFO = 1048576; // 0x100000
    /** 是否有打招呼 */
    public static final int CAP_HARWORD_TIPS = 2097152;

    public static final int CAP_SEF_MO = 131072;
    public static final int CAP_MARKETING = 67108864;

    /**
     * 1 << 28, 1 << 30 and 1 << 29; 1 << 30 is the highest single bit a positive int can hold.
     */
    public static final int CAP_NICK_NAME_USER = 268435456;
    public static final int CAP_ACITVITY_SYSTEM_MSG = 1073741824;
    public static final int CAP_DISCUSSION_GROUP = 536870912;

    public static final int CAP_AGE_HIDE_TIPS = 8388608;// 0x800000
    public static final int CAP_AUDIO_TRANS = 4194304;// 0x400000
    public static final int CAP_OFFLINE_FILE = 65536;// 0x10000
    public static final int CAP_SMS_GROUP_MSG = 262144;
    /**
     * Both this and CAP_OFFLINE_MSG_PIC are 524288, which is 1 << 19.
     */
    public static final int CAPEX_CCFROM_MSG =524288;
    public static final int CAP_OBJECT_HANDLE = 33554432;
    public static final int CAP_OFFLINE_MSG_PIC=524288;// 0x80000
    public static final int CAP_SHARE_CONTENT = 134217728;

    /**
     * From here to CAPEX_IMSVoip the values are 1 << 14, 15, 16, 17, 18, 20, 21 and 24; bit 19 is
     * CAPEX_CCFROM_MSG above.
     */
    public static final int CAPEX_OFFLINE_NUDGE = 16384;
    public static final int CAPEX_DISCUSSION_GROUP_PIC = 32768;
    public static final int CAPEX_DISCUSSION_GROUP_FILE = 65536;
    public static final int CAPEX_RTMP = 131072;
    public static final int CAPEX_MULTI_VIDEO = 262144;
    public static final int CAPEX_GROUP_MULTIMEDIA = 1048576;
    public static final int CAPEX_DG_GROUP_MULTIMEDIA = 2097152;
    public static final int CAPEX_IMSVoip = 16777216;
    
    /**
     * 1 << 25 is the same value as CAP_OBJECT_HANDLE, and CAPEX_IMSVoip equals CAP_UT_CLIENT at 1
     * << 24.
     */
    public static final int CAPES_MESSAGE_SLIENT = 33554432;
    /** UT ,0X1000000 */
    public static final int CAP_UT_CLIENT = 16777216;
    /**
     * default V4.0 caps-503
     */
    public static final int CAP_V4_DEFAULT = CAP_SIMPLE_IM | CAP_IM_SESSION | CAP_TEMP_GROUP | CAP_PERSONAL_GROUP
            | CAP_XENO_IM | CAP_DIRECT_SMS | CAP_SMS_TO_FETION | CAP_IM_RELAY;

    
    // events
    /** contact */
    public static final int EVENTS_CONTACT = 1;
    /** permission */
    public static final int EVENTS_PERMISSION = 2;
    /** system msg */
    public static final int EVENTS_SYSTEM_MESSAGE = 4;
    /** personal group */
    public static final int EVENTS_PERSONAL_GROUP = 8;
    /** feed */
    public static final int EVENTS_FEEDS = 16;
    /** compact */
    public static final int EVENTS_COMPACT = 32;
    /**
     * The seven event bits fill the low seven bits, so OR of all of them is 127. As with caps, the
     * events field holds this value as a string.
     */
    public static final int EVENTS_SYSTEM_NOTIFY = 64;

    @ProtoMember(12)
    private int apn;
    /**
     * The CAP_ constants are ints, so String.valueOf(CAP_V4_DEFAULT) gives "503" for this string
     * field.
     */
    @ProtoMember(3)
    private String caps;
    @ProtoMember(16)
    private String capsex;
    @ProtoMember(18)
    private CertificationReqArgs certification;
    @ProtoMember(8)
    private String clientIpAddr;
    @ProtoMember(15)
    private String contactListVersion;
    @ProtoMember(11)
    private String credentialDomains;
    @ProtoMember(4)
    private String events;
    @ProtoMember(14)
    private String isolateOnline;
    @ProtoMember(17)
    private String machineCode;
    /** 手机号 */
    @ProtoMember(21)
    private long mobileno;
    /**
     * Fields are declared alphabetically, so tag 1 sits mid-list; tags come only from the
     * annotations.
     */
    @ProtoMember(1)
    private String oem;
    @ProtoMember(9)
    private String platform;
    /** 注册类型regtype */
    @ProtoMember(19)
    private int regType;
    @ProtoMember(2)
    private String response;
    @ProtoMember(20)
    private String smsPwd;
    @ProtoMember(13)
    private String statistics;
    /**
     * Expected values are STATUS_HIDE (0) or STATUS_ONLINE (400), but any int is stored, and the
     * int default 0 already equals STATUS_HIDE.
     */
    @ProtoMember(7)
    private int status;
    @ProtoMember(6)
    private String userParam;
    @ProtoMember(5)
    private String userVer;
    @ProtoMember(10)
    private String version;

    /**
     * Leaves every field at its Java default: strings and certification are null, and ints and
     * mobileno are zero.
     */
    public Reg2V5ReqArgs()
    {
    }

    /**
     * Prints seventeen of the twenty-one fields; certification, mobileno, regType and smsPwd are
     * left out, so smsPwd text never appears in its output.
     */
    @Override
    public String toString() {
        return "Reg2V5ReqArgs [oem=" + oem + ", response=" + response + ", caps=" + caps + ", events=" + events
                + ", userVer=" + userVer + ", userParam=" + userParam + ", status=" + status + ", clientIpAddr="
                + clientIpAddr + ", platform=" + platform + ", version=" + version + ", credentialDomains="
                + credentialDomains + ", apn=" + apn + ", statistics=" + statistics + ", isolateOnline=" + isolateOnline
                + ", contactListVersion=" + contactListVersion + ", capsex=" + capsex + ", machineCode=" + machineCode
                + "]";
    }

    public int getRegType()
    {
        return regType;
    }

    public void setRegType(int regType)
    {
        this.regType = regType;
    }

    public String getSmsPwd()
    {
        return smsPwd;
    }

    public void setSmsPwd(String smsPwd)
    {
        this.smsPwd = smsPwd;
    }

    public long getMobileno()
    {
        return mobileno;
    }

    public void setMobileno(long mobileno)
    {
        this.mobileno = mobileno;
    }

    public CertificationReqArgs getCertification()
    {
        return certification;
    }

    public void setCertification(CertificationReqArgs certification)
    {
        this.certification = certification;
    }

    public String getMachineCode()
    {
        return machineCode;
    }

    public void setMachineCode(String machineCode)
    {
        this.machineCode = machineCode;
    }

    public String getCapsex()
    {
        return capsex;
    }

    public void setCapsex(String capsex)
    {
        this.capsex = capsex;
    }

    public String getIsolateOnline()
    {
        return isolateOnline;
    }

    public void setIsolateOnline(String isolateOnline)
    {
        this.isolateOnline = isolateOnline;
    }

    public String getContactListVersion()
    {
        return contactListVersion;
    }

    public void setContactListVersion(String contactListVersion)
    {
        this.contactListVersion = contactListVersion;
    }

    public String getStatistics()
    {
        return statistics;
    }

    public void setStatistics(String statistics)
    {
        this.statistics = statistics;
    }

    public String getOem()
    {
        return oem;
    }

    public void setOem(String oem)
    {
        this.oem = oem;
    }

    public String getResponse()
    {
        return response;
    }

    public void setResponse(String response)
    {
        this.response = response;
    }

    public String getCaps()
    {
        return caps;
    }

    public void setCaps(String caps)
    {
        this.caps = caps;
    }

    public String getEvents()
    {
        return events;
    }

    public void setEvents(String events)
    {
        this.events = events;
    }

    public String getUserVer()
    {
        return userVer;
    }

    public void setUserVer(String userVer)
    {
        this.userVer = userVer;
    }

    public String getUserParam()
    {
        return userParam;
    }

    public void setUserParam(String userParam)
    {
        this.userParam = userParam;
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public String getClientIpAddr()
    {
        return clientIpAddr;
    }

    public void setClientIpAddr(String clientIpAddr)
    {
        this.clientIpAddr = clientIpAddr;
    }

    public String getPlatform()
    {
        return platform;
    }

    public void setPlatform(String platform)
    {
        this.platform = platform;
    }

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public String getCredentialDomains()
    {
        return credentialDomains;
    }

    public void setCredentialDomains(String credentialDomains)
    {
        this.credentialDomains = credentialDomains;
    }

    public int getApn()
    {
        return apn;
    }

    public void setApn(int apn)
    {
        this.apn = apn;
    }

    /** 多个参数以';'连接 */
    public static String formatParam(String... params)
    {
        // Stays null for a null or empty array, so the caller gets null rather than an empty
        // string.
        String result = null;
        if (params != null && params.length > 0)
        {
            // A single element is returned as is, even when it is null.
            if (params.length == 1)
            {
                result = params[0];
            }
            else
            {
                // For ("a", "b", "c") the loop yields "a;b;c": a ';' follows every element except
                // the last, so there is no trailing separator.
                StringBuffer buffer = new StringBuffer();
                int length = params.length;
                for (int i = 0; i < length; i++)
                {
                    // A null element becomes the text "null", so ("a", null) gives "a;null".
                    // Elements are not escaped, so one that contains ';' adds extra separators.
                    buffer.append(params[i]);
                    if (i != (length - 1))
                    {
                        buffer.append(';');
                    }
                }
                result = buffer.toString();
            }
        }
        return result;
    }

}
