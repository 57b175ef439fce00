/*
 * Group-registration request arguments holding a list of PGGroupRegGroupReq entries. GGroupContact
 * nests this class as its second member.
 */
package cn.com.bellarex.protobuf.user;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

public class PGGroupRegV5ReqArgs extends ProtoEntity {

	@ProtoMember(1)
	private List<PGGroupRegGroupReq> groups;

	/**
	 * Prints the list through its own toString, or prints null if the list was never set.
	 */
	@Override
	public String toString() {
		return "PGGroupRegV5ReqArgs [groups=" + groups + "]";
	}

	public List<PGGroupRegGroupReq> getGroups() {
		return groups;
	}

	public void setGroups(List<PGGroupRegGroupReq> groups) {
		this.groups = groups;
	}
	
	
	
}
