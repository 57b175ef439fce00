/*
 * Read-only search hit that decodes only five tags of the shared group-info layout; tags 1, 2, 5
 * and 7 to 13 are not declared here, so their values are not kept. currentMemberCount has no
 * initializer and reads 0 when it is not set.
 */
package cn.com.bellarex.protobuf.pgroup;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * One search hit of PGSearchGroupV5RspArgs. The tags are those of the same fields in
 * PGGroupInfoV5RspArgs.
 */
public class PGSearchGroupRsp extends ProtoEntity {
	@ProtoMember(3)
	private String uri;
	@ProtoMember(4)
	private String name;
	@ProtoMember(6)
	private String introduce;
	@ProtoMember(11)
	private int currentMemberCount;
	@ProtoMember(14)
	private String getGroupPortraitHds;

	public String getUri() {
		return uri;
	}

	public String getName() {
		return name;
	}

	public String getIntroduce() {
		return introduce;
	}

	public int getCurrentMemberCount() {
		return currentMemberCount;
	}

	public String getGetGroupPortraitHds() {
		return getGroupPortraitHds;
	}
}
