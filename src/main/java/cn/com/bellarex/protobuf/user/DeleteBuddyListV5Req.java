/*
 * Request item carrying one buddy list id. DeleteBuddyListV5ReqArgs gathers these items into its
 * list.
 */
package cn.com.bellarex.protobuf.user;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class DeleteBuddyListV5Req extends ProtoEntity {

	/**
	 * This is a primitive int, so an id that was never set reads as 0.
	 */
	@ProtoMember(1)
	private int buddyListId;

	public void setBuddyListId(int buddyListId) {
		this.buddyListId = buddyListId;
	}

	public int getBuddyListId() {
		return buddyListId;
	}
}
