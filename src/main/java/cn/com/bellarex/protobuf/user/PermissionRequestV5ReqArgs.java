/*
 * Request payload carrying a list of PermissionRequestV5Req entries in the field named buddies.
 * The setter keeps the list reference it is given.
 */
package cn.com.bellarex.protobuf.user;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

public class PermissionRequestV5ReqArgs extends ProtoEntity {

	@ProtoMember(1)
	private List<PermissionRequestV5Req> buddies;

	public List<PermissionRequestV5Req> getBuddies() {
		return buddies;
	}

	public void setBuddies(List<PermissionRequestV5Req> buddies) {
		this.buddies = buddies;
	}
	
	
	
}
