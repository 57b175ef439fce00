/*
 * Reports that a group was deleted, carrying the group's URI, name and a source string as protobuf
 * fields 1 to 3. The accessors store and return each value unchanged.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class BNDGGroupDeletedReqArgs extends ProtoEntity {

	@ProtoMember(1)
	private String groupUri;

	@ProtoMember(2)
	private String groupName;

	@ProtoMember(3)
	private String groupSource;

	public String getGroupSource() {
		return groupSource;
	}

	public void setGroupSource(String groupSource) {
		this.groupSource = groupSource;
	}

	public String getGroupUri() {
		return groupUri;
	}

	public void setGroupUri(String groupUri) {
		this.groupUri = groupUri;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	/**
	 * Prints only groupUri and groupName; groupSource is left out, so logs written from this
	 * method do not show it.
	 */
	@Override
	public String toString() {
		return "BNDGGroupDeleted [groupUri=" + groupUri + ", groupName="
				+ groupName + "]";
	}

}
