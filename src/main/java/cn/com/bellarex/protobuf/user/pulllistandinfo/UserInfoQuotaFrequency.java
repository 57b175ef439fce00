/*
 * Records one named quota, with daily and monthly limits beside the amounts used, under tags 1 to
 * 5; BNSyncUserInfoReqArgs carries a list of these.
 */
package cn.com.bellarex.protobuf.user.pulllistandinfo;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class UserInfoQuotaFrequency extends ProtoEntity {
	/**
	 * 1. 名称
	 */
	@ProtoMember(1)
	private String name;
	/**
	 * 2. 日配额
	 */
	@ProtoMember(2)
	private int dayLimit;
	/**
	 * 3. 日使用量
	 */
	@ProtoMember(3)
	private int dayCount;
	/**
	 * 4. 月度配额
	 */
	@ProtoMember(4)
	private int monthLimit;
	/**
	 * 5. 月使用量
	 */
	@ProtoMember(5)
	private int monthCount;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getDayLimit() {
		return dayLimit;
	}

	public void setDayLimit(int dayLimit) {
		this.dayLimit = dayLimit;
	}

	/**
	 * Nothing ties a count to its limit; for example, dayLimit 100 with dayCount 120 is stored as
	 * given, so callers must compare the pair themselves.
	 */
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
