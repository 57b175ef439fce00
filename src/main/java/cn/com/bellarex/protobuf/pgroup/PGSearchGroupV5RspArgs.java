/*
 * Decoded search reply with statusCode, groupCount and the list of PGSearchGroupRsp hits at tags 1
 * to 3.
 */
package cn.com.bellarex.protobuf.pgroup;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

/**
 * Reply to the group search (40123).
 */
public class PGSearchGroupV5RspArgs extends ProtoEntity {
	@ProtoMember(1)
	private int statusCode;
	/**
	 * groupCount is decoded on its own and not derived from groupList, so it need not equal
	 * groupList.size().
	 */
	@ProtoMember(2)
	private int groupCount;
	@ProtoMember(3)
	private List<PGSearchGroupRsp> groupList;

	public int getStatusCode() {
		return statusCode;
	}

	public int getGroupCount() {
		return groupCount;
	}

	public List<PGSearchGroupRsp> getGroupList() {
		return groupList;
	}
}
