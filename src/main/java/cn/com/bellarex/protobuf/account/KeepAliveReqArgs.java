/*
 * Holds a request with an int keepFlag at tag 1 and a domains string at tag 2 for ProtoEntity
 * serialization, plus two constant values for keepFlag.
 */
package cn.com.bellarex.protobuf.account;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * KeepAliveReqArgs （心跳包请求）
 */
public class KeepAliveReqArgs extends ProtoEntity
{
    /**
     * setKeepFlag does not check its argument against these values, so any int is stored.
     */
    public static final int FLAG_ACTIVE = 0;
    public static final int FLAG_STANDBY = 1;

    @Override
    public String toString() {
        return "KeepAliveReqArgs [keepFlag=" + keepFlag + ", domains=" + domains + "]";
    }

    @ProtoMember(2)
    private String domains;
    /**心跳类型 */
    @ProtoMember(1)
    private int keepFlag;

    public String getDomains()
    {
        return domains;
    }

    public void setDomains(String domains)
    {
        this.domains = domains;
    }

    public int getKeepFlag()
    {
        return keepFlag;
    }

    public void setKeepFlag(int keepFlag)
    {
        this.keepFlag = keepFlag;
    }
}
