/*
 * Group-list request arguments made of a version string and a group-type string. GGroupContact
 * nests this class as its first member.
 */
package cn.com.bellarex.protobuf.user;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class PGGroupListV5ReqArgs extends ProtoEntity {
	
	@ProtoMember(1)
	private String version;
	@ProtoMember(2)
	private String groupListGrouptype;

	/**
	 * Shows both string fields, and prints null for either one left unset.
	 */
	@Override
	public String toString() {
		return "PGGroupListV5ReqArgs [version=" + version
				+ ", groupListGrouptype=" + groupListGrouptype + "]";
	}

	public String getGroupListGrouptype() {
		return groupListGrouptype;
	}

	public void setGroupListGrouptype(String groupListGrouptype) {
		this.groupListGrouptype = groupListGrouptype;
	}
	
	

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	
	
}
