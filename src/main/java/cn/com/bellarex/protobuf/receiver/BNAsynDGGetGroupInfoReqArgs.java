/*
 * Decoded push whose only field is a repeated list of the nested Group entries at tag 1; each
 * Group is read through its getters.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

/**
 * Discussion-group info pushed after registration (90157).
 */
public class BNAsynDGGetGroupInfoReqArgs extends ProtoEntity {
	@ProtoMember(1)
	private List<Group> groupList;

	/**
	 * Returns the stored list itself, so callers share it with this object rather than getting a
	 * copy.
	 */
	public List<Group> getGroupList() {
		return groupList;
	}

	/**
	 * Tags follow BNAsynDGGetPersonalInfoReqArgs.Group, whose tag 1 is a group status code
	 * that nothing reads here. groupCurrentMemberCount stays -1 when absent.
	 */
	public static class Group extends ProtoEntity {
		@ProtoMember(2)
		private String groupUri;
		@ProtoMember(3)
		private String groupName;
		@ProtoMember(4)
		private String groupVersion;
		/**
		 * A caller testing getGroupCurrentMemberCount() >= 0 skips groups whose count was not
		 * sent, while a sent count of 0 still passes.
		 */
		@ProtoMember(5)
		private int groupCurrentMemberCount = -1;

		public String getGroupUri() {
			return groupUri;
		}

		public String getGroupName() {
			return groupName;
		}

		public String getGroupVersion() {
			return groupVersion;
		}

		public int getGroupCurrentMemberCount() {
			return groupCurrentMemberCount;
		}
	}
}
