/*
 * Pairs a target group URI string (tag 1) with a nested DGShareContent body (tag 2), exposed
 * through getters and setters and with no toString override.
 */
package cn.com.bellarex.protobuf.group;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class DGSendShareContentReqArgs extends ProtoEntity {

	 /** 名称,编号,类型,是否必须,说明	 
	<pre>
	|1	|string	|target_group_uri	|M	|目标分组URI	
	|2	|complexType	|shared_content	|M	|共享内容	<shared_content ...	
	</pre>*/
	@ProtoMember(1) private String targetGroupUri; //目标分组SIP URI
	/**
	 * The nested object is held by reference, so edits made after setShareContent show in this
	 * body too.
	 */
	@ProtoMember(2)	private DGShareContent shareContent;
	
	public String getTargetGroupUri() {
		return targetGroupUri;
	}
	public void setTargetGroupUri(String targetGroupUri) {
		this.targetGroupUri = targetGroupUri;
	}
	public DGShareContent getShareContent() {
		return shareContent;
	}
	public void setShareContent(DGShareContent shareContent) {
		this.shareContent = shareContent;
	}
	
}
