/*
 * Wraps one group URI string as tag 1 of a message body; toString labels it DGQuitGroupRequest for
 * logging.
 */
package cn.com.bellarex.protobuf.group;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class DGQuitGroupReqArgs extends ProtoEntity {

	@ProtoMember(1) private String groupUri;
	
	
	@Override
	public String toString() {
	return "DGQuitGroupRequest [groupUri=" + groupUri + "]";
	  }


	public String getGroupUri() {
		return groupUri;
	}


	public void setGroupUri(String groupUri) {
		this.groupUri = groupUri;
	}
	
	
}
