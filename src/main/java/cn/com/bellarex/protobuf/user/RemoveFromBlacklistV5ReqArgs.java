/*
 * Request payload listing blocked user ids as boxed integers under a singular field name. The
 * setter keeps the list reference it is given.
 */
package cn.com.bellarex.protobuf.user;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

public class RemoveFromBlacklistV5ReqArgs extends ProtoEntity {

	@ProtoMember(1)
	private List<Integer> blockedUserId;

	public List<Integer> getBlockedUserId() {
		return blockedUserId;
	}

	public void setBlockedUserId(List<Integer> blockedUserId) {
		this.blockedUserId = blockedUserId;
	}
	
	
}
