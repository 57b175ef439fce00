/*
 * Request payload holding one numbered member, a list of DelBuddyV5Buddy entries. The setter keeps
 * the caller's list reference as given, with no copy or null check.
 */
package cn.com.bellarex.protobuf.user;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

public class DelBuddyV5ReqArgs extends ProtoEntity {

	@ProtoMember(1)
	private List<DelBuddyV5Buddy> buddies;

	public void setBuddies(List<DelBuddyV5Buddy> buddies) {
		this.buddies = buddies;
	}

	public List<DelBuddyV5Buddy> getBuddies() {
		return buddies;
	}
	
	
	
}
