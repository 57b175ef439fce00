/*
 * Top-level member-list request wrapping a list of PGGetGroupMembersGroupReq, so one message can
 * ask about several groups; the list is stored by reference.
 */
package cn.com.bellarex.protobuf.pgroup;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

public class PGGetGroupMembersV5ReqArgs extends ProtoEntity {
	@ProtoMember(1)
	private List<PGGetGroupMembersGroupReq> groups;

	public List<PGGetGroupMembersGroupReq> getGroups() {
		return groups;
	}

	public void setGroups(List<PGGetGroupMembersGroupReq> groups) {
		this.groups = groups;
	}
}
