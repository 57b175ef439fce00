/*
 * Wraps a single PubPlatformList at protobuf tag 1; plist stays null until setPlist is called.
 */
package cn.com.bellarex.protobuf.user.pulllistandinfo;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * 服务号列表
 */
public class GetListRspArgs extends ProtoEntity {
	/**
	 * 1. 服务号列表
	 */
	@ProtoMember(1)
	private PubPlatformList plist;

	public PubPlatformList getPlist() {
		return plist;
	}

	public void setPlist(PubPlatformList plist) {
		this.plist = plist;
	}

}
