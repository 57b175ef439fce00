/*
 * Holds three int limits at tags 1 to 3 for ProtoEntity serialization: a buddy maximum, a maximum
 * for groups administered and a maximum for groups joined.
 */
package cn.com.bellarex.protobuf.account;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class Reg2V5RspQuotaLimit extends ProtoEntity
{

    /**
     * Ints default to 0, so an unset limit reads as zero rather than as absent.
     */
    @ProtoMember(1)
    private int maxBuddies;
    @ProtoMember(2)
    private int maxGroupAdminCount;
    @ProtoMember(3)
    private int maxJoinGroupCount;

    public int getMaxBuddies()
    {
        return maxBuddies;
    }

    public void setMaxBuddies(int maxBuddies)
    {
        this.maxBuddies = maxBuddies;
    }

    public int getMaxGroupAdminCount()
    {
        return maxGroupAdminCount;
    }

    public void setMaxGroupAdminCount(int maxGroupAdminCount)
    {
        this.maxGroupAdminCount = maxGroupAdminCount;
    }

    public int getMaxJoinGroupCount()
    {
        return maxJoinGroupCount;
    }

    public void setMaxJoinGroupCount(int maxJoinGroupCount)
    {
        this.maxJoinGroupCount = maxJoinGroupCount;
    }

}
