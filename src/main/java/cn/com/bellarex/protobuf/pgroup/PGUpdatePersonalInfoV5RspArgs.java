/*
 * Decoded reply holding statusCode at tag 1 and the list of PGUpdatePersonalInfoRsp entries at tag
 * 2.
 */
package cn.com.bellarex.protobuf.pgroup;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

/**
 * Reply to the group personal-info update (40150).
 */
public class PGUpdatePersonalInfoV5RspArgs extends ProtoEntity {
	@ProtoMember(1)
	private int statusCode;
	@ProtoMember(2)
	private List<PGUpdatePersonalInfoRsp> personalProperties;

	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * Returns the stored list reference itself, so edits made by the caller change this object
	 * too.
	 */
	public List<PGUpdatePersonalInfoRsp> getPersonalProperties() {
		return personalProperties;
	}
}
