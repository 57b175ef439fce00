/*
 * One group entry in a member-list request: an attributes string and a list of
 * PGGetGroupMembersReq, each naming a group uri with major and minor member-list versions. The
 * list is returned by reference.
 */
package cn.com.bellarex.protobuf.pgroup;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

public class PGGetGroupMembersGroupReq extends ProtoEntity {
	@ProtoMember(1)
	private String attributes;
	@ProtoMember(2)
	private List<PGGetGroupMembersReq> groupMembers;

	public List<PGGetGroupMembersReq> getGroupMembers() {
		return groupMembers;
	}

	public void setGroupMembers(List<PGGetGroupMembersReq> groupMembers) {
		this.groupMembers = groupMembers;
	}

	public String getAttributes() {
		return attributes;
	}

	public void setAttributes(String attributes) {
		this.attributes = attributes;
	}

}
