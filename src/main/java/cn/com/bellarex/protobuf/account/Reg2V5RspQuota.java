/*
 * Wraps one nested Reg2V5RspQuotaLimit at tag 1, so the limits sit one message level below the
 * quota field of Reg2V5RspArgs.
 */
package cn.com.bellarex.protobuf.account;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * Reg2V5RspQuota quota定额限制
 */
public class Reg2V5RspQuota extends ProtoEntity
{
    @ProtoMember(1)
    private Reg2V5RspQuotaLimit quotaLimit;

    public Reg2V5RspQuotaLimit getQuotaLimit()
    {
        return quotaLimit;
    }

    public void setQuotaLimit(Reg2V5RspQuotaLimit quotaLimit)
    {
        this.quotaLimit = quotaLimit;
    }

}
