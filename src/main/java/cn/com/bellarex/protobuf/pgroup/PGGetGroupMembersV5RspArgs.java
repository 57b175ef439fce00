/*
 * Decoded reply holding statusCode at tag 1 and a repeated list of per-group member results at tag
 * 2.
 */
package cn.com.bellarex.protobuf.pgroup;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

/**
 * Reply to the member-list request (40144), one entry per group.
 */
public class PGGetGroupMembersV5RspArgs extends ProtoEntity {
	@ProtoMember(1)
	private int statusCode;
	@ProtoMember(2)
	private List<PGGetGroupMembersGroupRsp> groups;

	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * Returns the stored list itself, not a copy, so any change the caller makes shows in this
	 * object.
	 */
	public List<PGGetGroupMembersGroupRsp> getGroups() {
		return groups;
	}
}
