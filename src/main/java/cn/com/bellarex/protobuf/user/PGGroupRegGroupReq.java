/*
 * Write-only protobuf entry naming a group by URI string (member 1) with a version string (member
 * 2). Fields the caller leaves unset stay null.
 */
package cn.com.bellarex.protobuf.user;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * One group of PGGroupRegV5ReqArgs.
 */
public class PGGroupRegGroupReq extends ProtoEntity {
	@ProtoMember(1)
	private String uri;
	@ProtoMember(2)
	private String version;

	public void setUri(String uri) {
		this.uri = uri;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
