/*
 * Wraps a list of BNAsynPGGetPersonalInfoV5PersonalProperty entries, each naming its own group
 * URI, as field 1 of a protobuf message. The list is kept by reference and is null until set.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

public class BNAsynPGGetPersonalInfoV5ReqArgs extends ProtoEntity {
	@ProtoMember(1)
	private List<BNAsynPGGetPersonalInfoV5PersonalProperty> personalPropertyList;

	public List<BNAsynPGGetPersonalInfoV5PersonalProperty> getPersonalPropertyList() {
		return personalPropertyList;
	}

	public void setPersonalPropertyList(
			List<BNAsynPGGetPersonalInfoV5PersonalProperty> personalPropertyList) {
		this.personalPropertyList = personalPropertyList;
	}
}
