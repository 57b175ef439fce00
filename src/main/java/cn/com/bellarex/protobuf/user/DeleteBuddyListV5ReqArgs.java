/*
 * Request payload wrapping a list of DeleteBuddyListV5Req items, one per buddy list id. The list
 * is stored and returned by reference, without copying.
 */
package cn.com.bellarex.protobuf.user;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

public class DeleteBuddyListV5ReqArgs extends ProtoEntity {

	@ProtoMember(1)
	private List<DeleteBuddyListV5Req> buddyLists;

	public List<DeleteBuddyListV5Req> getBuddyLists() {
		return buddyLists;
	}

	public void setBuddyLists(List<DeleteBuddyListV5Req> buddyLists) {
		this.buddyLists = buddyLists;
	}
	
	
}
