/*
 * Write-only join request: the caller sets the group uri, a nickname and a desc text, which are
 * serialized as tags 1, 2 and 3; no getters read them back.
 */
package cn.com.bellarex.protobuf.pgroup;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * Applies to join a group (40141).
 */
public class PGApplyGroupV5ReqArgs extends ProtoEntity {
	@ProtoMember(1)
	private String uri;
	@ProtoMember(2)
	private String nickname;
	@ProtoMember(3)
	private String desc;

	public void setUri(String uri) {
		this.uri = uri;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
