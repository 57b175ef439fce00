/*
 * Carries a list of per-group entries as a protobuf message, each entry holding a status code, a
 * group URI and a message-receive policy number. The nested Group class is the element type. The
 * outer toString prints the list through String.valueOf, which brings in each element's own
 * toString below.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

public class BNAsynDGGetPersonalInfoReqArgs extends ProtoEntity {
	@ProtoMember(1)
	private List<Group> groupList;
	
	
	/**
	 * Gives "null" when groupList was never set or was not present in the message.
	 */
	@Override
	public String toString() {
		return String.valueOf(groupList);
	}
	
	public List<Group> getGroupList() {
		return groupList;
	}

	public void setGroupList(List<Group> groupList) {
		this.groupList = groupList;
	}


	public static class Group extends ProtoEntity{
		@ProtoMember(1)
		private int groupStatusCode;
		
		@ProtoMember(2)
		private String groupUri;
		
		@ProtoMember(3)
		private int groupMsgRecvPolicy;

		@Override
		public String toString() {
			// For status 1, no URI and policy 2 this prints
			// "groupStatusCode=1|groupUri=null|groupMsgRecvPolicy=2". An int field that was never
			// set prints 0.
			return "groupStatusCode="+groupStatusCode+"|groupUri="+groupUri+"|groupMsgRecvPolicy="+groupMsgRecvPolicy;
		}
		
		public int getGroupStatusCode() {
			return groupStatusCode;
		}

		public void setGroupStatusCode(int groupStatusCode) {
			this.groupStatusCode = groupStatusCode;
		}

		public String getGroupUri() {
			return groupUri;
		}

		public void setGroupUri(String groupUri) {
			this.groupUri = groupUri;
		}

		public int getGroupMsgRecvPolicy() {
			return groupMsgRecvPolicy;
		}

		public void setGroupMsgRecvPolicy(int groupMsgRecvPolicy) {
			this.groupMsgRecvPolicy = groupMsgRecvPolicy;
		}
	}
}
