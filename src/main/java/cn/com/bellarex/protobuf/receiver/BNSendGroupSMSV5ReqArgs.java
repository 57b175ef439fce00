/*
 * Holds a list of BNSendGroupSMSV5Contact entries together with a day count, a month count and a
 * name as a four-field protobuf entity; the accessors store and return values unchanged.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

public class BNSendGroupSMSV5ReqArgs extends ProtoEntity{
	/**
	 * The list is held by reference: getUris returns the stored list itself, so changes made
	 * through it alter this entity, and it stays null until set.
	 */
	@ProtoMember(1)
	private List<BNSendGroupSMSV5Contact> uris;
	
	@ProtoMember(2)
	private int dayCount;
	
	@ProtoMember(3)
	private int monthCount;
	
	@ProtoMember(4)
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<BNSendGroupSMSV5Contact> getUris() {
		return uris;
	}

	public void setUris(List<BNSendGroupSMSV5Contact> uris) {
		this.uris = uris;
	}

	public int getDayCount() {
		return dayCount;
	}

	public void setDayCount(int dayCount) {
		this.dayCount = dayCount;
	}

	public int getMonthCount() {
		return monthCount;
	}

	public void setMonthCount(int monthCount) {
		this.monthCount = monthCount;
	}

	
	
}
