/*
 * Wraps a list of BNAsynPGGetGroupInfoV5Group entries as field 1 of a protobuf message. The list
 * is stored and returned by reference and is null until set.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

public class BNAsynPGGetGroupInfoV5ReqArgs extends ProtoEntity {
	@ProtoMember(1)
	private List<BNAsynPGGetGroupInfoV5Group> groupsGroupList;

	public List<BNAsynPGGetGroupInfoV5Group> getGroupsGroupList() {
		return groupsGroupList;
	}

	public void setGroupsGroupList(
			List<BNAsynPGGetGroupInfoV5Group> groupsGroupList) {
		this.groupsGroupList = groupsGroupList;
	}
}
