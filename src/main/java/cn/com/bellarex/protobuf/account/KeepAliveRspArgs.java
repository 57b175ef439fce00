/*
 * Holds a reply with a status code, a keepFlag, an int expires value, a list of Reg2RspCredential
 * entries and a credentialKernel string at tags 1 to 5, read and written by ProtoEntity
 * serialization. Its credentials and credentialKernel fields have the same types as the fields of
 * the same names in Reg2V5RspArgs.
 */
package cn.com.bellarex.protobuf.account;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

/**
 * KeepAliveRspArgs 心跳请求回复
 */
public class KeepAliveRspArgs extends ProtoEntity
{

    @Override
    public String toString() {
        // Prints the credentials list through its own toString and the credentialKernel text in
        // full.
        return "KeepAliveRspArgs [statusCode=" + statusCode + ", keepFlag=" + keepFlag + ", expires=" + expires
                + ", credentials=" + credentials + ", credentialKernel=" + credentialKernel + "]";
    }

    /**返回码 */
    @ProtoMember(1)
    private int statusCode;
    /** 心跳类型 */
    @ProtoMember(2)
    private int keepFlag;
    /** 到期时间 */
    @ProtoMember(3)
    private int expires;
    /** 凭证信息 */
    @ProtoMember(4)
    private List<Reg2RspCredential> credentials;
    /**credential内核 */
    @ProtoMember(5)
    private String credentialKernel;

    public int getStatusCode()
    {
        return statusCode;
    }

    public void setStatusCode(int statusCode)
    {
        this.statusCode = statusCode;
    }

    public int getKeepFlag()
    {
        return keepFlag;
    }

    public void setKeepFlag(int keepFlag)
    {
        this.keepFlag = keepFlag;
    }

    /**
     * expires is a plain int, and no unit or base time is applied to it here.
     */
    public int getExpires()
    {
        return expires;
    }

    public void setExpires(int expires)
    {
        this.expires = expires;
    }

    /**
     * Returns the held list and not a copy, or null when nothing was set.
     */
    public List<Reg2RspCredential> getCredentials()
    {
        return credentials;
    }

    public void setCredentials(List<Reg2RspCredential> credentials)
    {
        this.credentials = credentials;
    }

    public String getCredentialKernel()
    {
        return credentialKernel;
    }

    public void setCredentialKernel(String credentialKernel)
    {
        this.credentialKernel = credentialKernel;
    }

}
