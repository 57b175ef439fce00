/*
 * Holds a single integer status code for a response body, read and written through a getter and
 * setter and printed by toString.
 */
package cn.com.bellarex.protobuf.account;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class Reg3V5RspArgs extends ProtoEntity
{
    /**
     * Evaluates to 120000 (2 × 60 × 1000) and is held as a long constant on the class.
     */
    public static final long TIME_OUT = 2 * 60 * 1000;

    @ProtoMember(1)    private int statusCode; // RegResponse返回码
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("Reg3V5RspArgs [statusCode=")
                .append(statusCode)
                .append("]");
        return builder.toString();
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    public void setStatusCode(int statusCode)
    {
        this.statusCode = statusCode;
    }


}
