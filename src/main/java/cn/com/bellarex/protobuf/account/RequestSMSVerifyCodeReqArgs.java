/*
 * Carries a mobile number as a long under tag 1 and a verification code string under tag 2,
 * exposed only through plain getters and setters.
 */
package cn.com.bellarex.protobuf.account;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class RequestSMSVerifyCodeReqArgs extends ProtoEntity {
    /**
     * Kept as a long, so leading zeros of a number are not held, and an unset value reads as 0.
     */
    @ProtoMember(1)private long mobileno;
    @ProtoMember(2)private String randomKa;//验证码

    public long getMobileno() {
        return mobileno;
    }

    public void setMobileno(long mobileno) {
        this.mobileno = mobileno;
    }

    public String getRandomKa() {
        return randomKa;
    }

    public void setRandomKa(String randomKa) {
        this.randomKa = randomKa;
    }
}
