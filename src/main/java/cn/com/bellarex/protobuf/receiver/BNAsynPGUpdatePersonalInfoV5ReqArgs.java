/*
 * Wraps a list of BNAsynPGUpdatePersonalInfoV5PersonalProperty entries, each naming its own group
 * URI, as field 1 of a protobuf message. The list is kept by reference and is null until set.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

public class BNAsynPGUpdatePersonalInfoV5ReqArgs extends ProtoEntity {
	@ProtoMember(1)
	private List<BNAsynPGUpdatePersonalInfoV5PersonalProperty> personalPropertyList;

	public List<BNAsynPGUpdatePersonalInfoV5PersonalProperty> getPersonalPropertyList() {
		return personalPropertyList;
	}

	public void setPersonalPropertyList(
			List<BNAsynPGUpdatePersonalInfoV5PersonalProperty> personalPropertyList) {
		this.personalPropertyList = personalPropertyList;
	}
}
