/*
 * Read-only group entry decoded from tags 1 and 2; identity must be compared as text, for example
 * with equals("4"), not as a number.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * One group of BNPGGroupListV5ReqArgs; identity is a number as text ("4" = pending).
 */
public class BNPGGroupListReq extends ProtoEntity {
	@ProtoMember(1)
	private String uri;
	@ProtoMember(2)
	private String identity;

	public String getUri() {
		return uri;
	}

	public String getIdentity() {
		return identity;
	}
}
