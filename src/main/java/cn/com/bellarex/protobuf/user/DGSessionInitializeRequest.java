/*
 * Carries a group URI and a group-attributes string as a serializable ProtoEntity with two
 * numbered members. The getters and setters only read and write the fields, with no checks.
 */
package cn.com.bellarex.protobuf.user;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class DGSessionInitializeRequest extends ProtoEntity {
	@ProtoMember(1)
	private String groupUri;
	@ProtoMember(2)
	private String groupAttributes;
	
	/**
	 * Prints both fields, and shows null for any field left unset.
	 */
	@Override
	public String toString() {
		return "DGSessionInitializeRequest [groupUri=" + groupUri
				+ ", groupAttributes=" + groupAttributes + "]";
	}
	public String getGroupUri() {
		return groupUri;
	}
	public void setGroupUri(String groupUri) {
		this.groupUri = groupUri;
	}
	public String getGroupAttributes() {
		return groupAttributes;
	}
	public void setGroupAttributes(String groupAttributes) {
		this.groupAttributes = groupAttributes;
	}
	
	
}
