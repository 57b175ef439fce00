/*
 * Holds a reply with an int status code at tag 1 and a key string randomKeyD at tag 2, read and
 * written by ProtoEntity serialization through plain getters and setters.
 */
package cn.com.bellarex.protobuf.account;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * ExchangeRandomKeyV5RspArgs
 */
public class ExchangeRandomKeyV5RspArgs extends ProtoEntity
{
    /**
     * Prints randomKeyD in full, so any log of this object contains the key text.
     */
    @Override
    public String toString() {
        return "ExchangeRandomKeyV5RspArgs [statusCode=" + statusCode + ", randomKeyD=" + randomKeyD + "]";
    }

    /** 返回码 */
    @ProtoMember(1)
    private int statusCode;
    @ProtoMember(2)
    private String randomKeyD;

    public int getStatusCode()
    {
        return statusCode;
    }

    public void setStatusCode(int statusCode)
    {
        this.statusCode = statusCode;
    }

    public String getRandomKeyD()
    {
        return randomKeyD;
    }

    public void setRandomKeyD(String randomKeyD)
    {
        this.randomKeyD = randomKeyD;
    }
}
