/*
 * Read-only decoded reply: statusCode at tag 1, then the group uri and its new version at tags 2
 * and 3, with the version carried as text rather than a number.
 */
package cn.com.bellarex.protobuf.group;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * Reply to the rename (40109) with the new group version.
 */
public class DGUpdateGroupInfoRspArgs extends ProtoEntity {
	@ProtoMember(1)
	private int statusCode;
	@ProtoMember(2)
	private String uri;
	@ProtoMember(3)
	private String version;

	public int getStatusCode() {
		return statusCode;
	}

	public String getUri() {
		return uri;
	}

	public String getVersion() {
		return version;
	}
}
