/*
 * Carries a request with a key string randomKeyC, a long mobile number and an int type, serialized
 * through ProtoEntity. The numbers in @ProtoMember are used as the field tags, and callers fill
 * the object through its setters.
 */
package cn.com.bellarex.protobuf.account;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * ExchangeRandomKeyV5ReqArgs 换取D
 */
public class ExchangeRandomKeyV5ReqArgs extends ProtoEntity
{

    @Override
    public String toString() {
        return "ExchangeRandomKeyV5ReqArgs [type=" + type + ", randomKeyC=" + randomKeyC + ", mobileno=" + mobileno
                + "]";
    }

    /**
     * This field is tag 3 even though it is declared first, because the wire position comes from
     * the annotation number and not from the order of fields.
     */
    @ProtoMember(3)
    private int type;
    @ProtoMember(1)
    private String randomKeyC;
    /** 手机号 */
    @ProtoMember(2)
    private long mobileno;

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public String getRandomKeyC()
    {
        return randomKeyC;
    }

    public void setRandomKeyC(String randomKeyC)
    {
        this.randomKeyC = randomKeyC;
    }

    public long getMobileno()
    {
        return mobileno;
    }

    public void setMobileno(long mobileno)
    {
        this.mobileno = mobileno;
    }
}
