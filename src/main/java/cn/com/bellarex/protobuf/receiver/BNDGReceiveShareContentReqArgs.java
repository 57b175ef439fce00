/*
 * Pairs the uri of the group a shared item came from with a DGShareContent payload, tagged
 * @ProtoMember 1 and 2. Both values are reached through plain accessors.
 */
package cn.com.bellarex.protobuf.receiver;

import cn.com.bellarex.protobuf.group.DGShareContent;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class BNDGReceiveShareContentReqArgs extends ProtoEntity {

	@ProtoMember(1)
	private String fromGroupUri;
	
	/**
	 * The setter stores the caller's object itself, not a copy, so later changes to that object
	 * show up here.
	 */
	@ProtoMember(2)
	private DGShareContent shareContent;

	public String getFromGroupUri() {
		return fromGroupUri;
	}

	public void setFromGroupUri(String fromGroupUri) {
		this.fromGroupUri = fromGroupUri;
	}

	public DGShareContent getShareContent() {
		return shareContent;
	}

	public void setShareContent(DGShareContent shareContent) {
		this.shareContent = shareContent;
	}
	
}
