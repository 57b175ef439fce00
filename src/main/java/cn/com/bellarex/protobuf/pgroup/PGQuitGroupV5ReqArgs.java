/*
 * Write-only request whose single field, the group uri, is serialized as tag 1.
 */
package cn.com.bellarex.protobuf.pgroup;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * Leaves a group (40149).
 */
public class PGQuitGroupV5ReqArgs extends ProtoEntity {
	@ProtoMember(1)
	private String uri;

	public void setUri(String uri) {
		this.uri = uri;
	}
}
