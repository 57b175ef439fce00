/*
 * Write-only request body: the caller sets uri and name, which are serialized as tags 1 and 2;
 * nothing here reads them back.
 */
package cn.com.bellarex.protobuf.group;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * Renames a discussion group (40109).
 */
public class DGUpdateGroupInfoReqArgs extends ProtoEntity {
	@ProtoMember(1)
	private String uri;
	@ProtoMember(2)
	private String name;

	public void setUri(String uri) {
		this.uri = uri;
	}

	public void setName(String name) {
		this.name = name;
	}
}
