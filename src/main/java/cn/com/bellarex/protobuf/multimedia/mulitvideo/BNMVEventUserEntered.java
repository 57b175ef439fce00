/*
 * Event payload holding one protobuf list of MultiVideoMember entries; the getter returns the
 * stored list itself, so changes to it affect this entity.
 */
package cn.com.bellarex.protobuf.multimedia.mulitvideo;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

public class BNMVEventUserEntered extends ProtoEntity {
	@ProtoMember(1)
	private List<MultiVideoMember> members;

	public List<MultiVideoMember> getMembers() {
		return members;
	}

	public void setMembers(List<MultiVideoMember> members) {
		this.members = members;
	}

}
