/*
 * One group member, with the user id at tag 1 and the uri at tag 2, both filled when the response
 * is deserialised.
 */
package cn.com.bellarex.protobuf.group;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.io.Serializable;

/**
 * One member of DGGetGroupMembersRspArgs.members. Java-serializable because the
 * whole response travels in an intent extra.
 */
public class DGGetGroupMembers extends ProtoEntity implements Serializable {
	/**
	 * A fixed serialVersionUID keeps Java serialization of the intent extra reading back into this
	 * class as long as its fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	@ProtoMember(1)
	private int userId;
	@ProtoMember(2)
	private String uri;

	public int getUserId() {
		return userId;
	}

	public String getUri() {
		return uri;
	}
}
