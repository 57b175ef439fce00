/*
 * Holds six text fields at tags 1 to 6 for ProtoEntity serialization: an IP, a place and a time
 * for the current login and again for the last one. The times are stored as strings, so no date
 * parsing or ordering happens here.
 */
package cn.com.bellarex.protobuf.account;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * Reg2V5RspClient  client
 */
public class Reg2V5RspClient extends ProtoEntity
{

    @Override
    public String toString() {
        // Prints all six fields in tag order, with null fields shown as "null".
        return "Reg2V5RspClient [publicIp=" + publicIp + ", loginPlace=" + loginPlace + ", lastLoginIp=" + lastLoginIp
                + ", lastLoginPlace=" + lastLoginPlace + ", lastLoginTime=" + lastLoginTime + ", currentLoginTime="
                + currentLoginTime + "]";
    }

    /** 公网ip */
    @ProtoMember(1)
    private String publicIp;
    /** 登陆位置 */
    @ProtoMember(2)
    private String loginPlace;
    @ProtoMember(3)
    private String lastLoginIp;
    @ProtoMember(4)
    private String lastLoginPlace;
    /**
     * Kept as text with no fixed format, so comparing it with currentLoginTime needs parsing
     * outside this class.
     */
    @ProtoMember(5)
    private String lastLoginTime;
    @ProtoMember(6)
    private String currentLoginTime;

    public String getPublicIp()
    {
        return publicIp;
    }

    public void setPublicIp(String publicIp)
    {
        this.publicIp = publicIp;
    }

    public String getLoginPlace()
    {
        return loginPlace;
    }

    public void setLoginPlace(String loginPlace)
    {
        this.loginPlace = loginPlace;
    }

    public String getLastLoginIp()
    {
        return lastLoginIp;
    }

    public void setLastLoginIp(String lastLoginIp)
    {
        this.lastLoginIp = lastLoginIp;
    }

    public String getLastLoginPlace()
    {
        return lastLoginPlace;
    }

    public void setLastLoginPlace(String lastLoginPlace)
    {
        this.lastLoginPlace = lastLoginPlace;
    }

    public String getLastLoginTime()
    {
        return lastLoginTime;
    }

    public void setLastLoginTime(String lastLoginTime)
    {
        this.lastLoginTime = lastLoginTime;
    }

    public String getCurrentLoginTime()
    {
        return currentLoginTime;
    }

    public void setCurrentLoginTime(String currentLoginTime)
    {
        this.currentLoginTime = currentLoginTime;
    }

}
