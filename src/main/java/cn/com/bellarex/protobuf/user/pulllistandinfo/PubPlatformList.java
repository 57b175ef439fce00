/*
 * Holds platform entries as a ContactSummaryInfo array at tag 1, with an int version at tag 2 and
 * a count of remaining entries at tag 3.
 */
package cn.com.bellarex.protobuf.user.pulllistandinfo;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class PubPlatformList extends ProtoEntity {
	@ProtoMember(1)
	private ContactSummaryInfo[] items;
	@ProtoMember(2)
	private int version;
	@ProtoMember(3)
	private int restCount;

	public int getRestCount() {
		return restCount;
	}

	public void setRestCount(int restCount) {
		this.restCount = restCount;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public ContactSummaryInfo[] getItems() {
		return items;
	}

	/**
	 * Stores the caller's array itself, so later writes to that array show through getItems.
	 */
	public void setItems(ContactSummaryInfo[] items) {
		this.items = items;
	}
}
