/*
 * Request entity whose only field is the group name at tag 1; set it before the entity is
 * serialised.
 */
package cn.com.bellarex.protobuf.group;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * Creates a discussion group (40101).
 */
public class DGCreateGroupReqArgs extends ProtoEntity {
	@ProtoMember(1)
	private String groupName;

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}
