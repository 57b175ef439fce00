/*
 * Carries one named quota as five numbered fields: a daily limit with its count and a monthly
 * limit with its count, each with a plain getter and setter.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class UserInfoQuotaFrequency extends ProtoEntity {

    @ProtoMember(1)
    private String name;

    /**
     * All four numbers are 0 until set, so a fresh object reads as a zero limit with zero use.
     */
    @ProtoMember(2)
    private int dayLimit;

    @ProtoMember(3)
    private int dayCount;

    @ProtoMember(4)
    private int monthLimit;

    @ProtoMember(5)
    private int monthCount;

    @Override
    public String toString() {
        return "UserInfoQuotaFrequency [name=" + name + ", dayLimit=" + dayLimit + ", dayCount=" + dayCount
                + ", monthLimit=" + monthLimit + ", monthCount=" + monthCount + "]";
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDayLimit() {
        return dayLimit;
    }

    /**
     * Stores any int, negatives included; nothing in this class checks a count against its limit.
     */
    public void setDayLimit(int dayLimit) {
        this.dayLimit = dayLimit;
    }

    public int getDayCount() {
        return dayCount;
    }

    public void setDayCount(int dayCount) {
        this.dayCount = dayCount;
    }

    public int getMonthLimit() {
        return monthLimit;
    }

    public void setMonthLimit(int monthLimit) {
        this.monthLimit = monthLimit;
    }

    public int getMonthCount() {
        return monthCount;
    }

    public void setMonthCount(int monthCount) {
        this.monthCount = monthCount;
    }

}
