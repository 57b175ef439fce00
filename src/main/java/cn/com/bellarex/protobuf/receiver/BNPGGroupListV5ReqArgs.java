/*
 * Decoded group list: a version String at tag 1 and a repeated BNPGGroupListReq list at tag 2,
 * which the getter returns as stored rather than copied.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

/**
 * The user's group list (90192).
 */
public class BNPGGroupListV5ReqArgs extends ProtoEntity {
	@ProtoMember(1)
	private String version;
	@ProtoMember(2)
	private List<BNPGGroupListReq> groups;

	public String getVersion() {
		return version;
	}

	public List<BNPGGroupListReq> getGroups() {
		return groups;
	}
}
