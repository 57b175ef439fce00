/*
 * Member entry for a multi-video session, holding a uri and two string identifiers at protobuf
 * numbers 1 to 3; it is the element type of MMRegMultiVideoRsp.joinedMembers and
 * BNMVEventUserEntered.members.
 */
package cn.com.bellarex.protobuf.multimedia.mulitvideo;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class MultiVideoMember extends ProtoEntity {
	@ProtoMember(1)
	private String uri;
	@ProtoMember(2)
	private String vssrc;
	@ProtoMember(3)
	private String assrc;
	public String getUri() {
		return uri;
	}
	public void setUri(String uri) {
		this.uri = uri;
	}
	public String getVssrc() {
		return vssrc;
	}
	public void setVssrc(String vssrc) {
		this.vssrc = vssrc;
	}
	public String getAssrc() {
		return assrc;
	}
	public void setAssrc(String assrc) {
		this.assrc = assrc;
	}
	
	
}
