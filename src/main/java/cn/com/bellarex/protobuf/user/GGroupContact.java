/*
 * Bundles group data as four numbered members: a nested PGGroupListV5ReqArgs, a nested
 * PGGroupRegV5ReqArgs, an attributes string and a capabilities string. SUBPresenceV5ReqArgs embeds
 * it as its fifth member, and toString delegates to the nested objects' own toString.
 */
package cn.com.bellarex.protobuf.user;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class GGroupContact extends ProtoEntity {
	
	@ProtoMember(1)
	private PGGroupListV5ReqArgs groupList;
	
	@ProtoMember(2)
	private PGGroupRegV5ReqArgs groupReg;
	
	@ProtoMember(3)
	private String groupAttr;
	
	@ProtoMember(4)
	private String groupCaps;

	/**
	 * Nested objects that are null print as the text null instead of failing, because string
	 * concatenation converts null references.
	 */
	@Override
	public String toString() {
		return "GGroupContact [groupList=" + groupList + ", groupReg="
				+ groupReg + ", groupAttr=" + groupAttr + ", groupCaps="
				+ groupCaps + "]";
	}

	public String getGroupAttr() {
		return groupAttr;
	}

	public void setGroupAttr(String groupAttr) {
		this.groupAttr = groupAttr;
	}
	
	public String getGroupCaps() {
		return groupCaps;
	}
	
	public void setGroupCaps(String groupCaps) {
		this.groupCaps = groupCaps;
	}

	public PGGroupListV5ReqArgs getGroupList() {
		return groupList;
	}

	public void setGroupList(PGGroupListV5ReqArgs groupList) {
		this.groupList = groupList;
	}

	public PGGroupRegV5ReqArgs getGroupReg() {
		return groupReg;
	}

	public void setGroupReg(PGGroupRegV5ReqArgs groupReg) {
		this.groupReg = groupReg;
	}
	
	
}
