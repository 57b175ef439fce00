/*
 * Holds a group URI and a group-attributes string under tags 1 and 2, with getters and setters
 * only.
 */
package cn.com.bellarex.protobuf.group;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class DGSessionInitializeReqArgs extends ProtoEntity {

	@ProtoMember(1) private String groupUri;
	/**
	 * Attributes arrive as one string, and any inner structure is left to callers.
	 */
	@ProtoMember(2) private String groupAttributes;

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
