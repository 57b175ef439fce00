/*
 * Decoded notice carrying a repeated list of nested Group entries at tag 1, each read only through
 * its getters.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

/**
 * Discussion-group properties changed (90156).
 */
public class BNDGPropertyChangedReqArgs extends ProtoEntity {
	@ProtoMember(1)
	private List<Group> groupList;

	public List<Group> getGroupList() {
		return groupList;
	}

	/**
	 * This Group's tags run from 1 to 5 with no gap, unlike BNAsynDGGetGroupInfoReqArgs.Group,
	 * which starts at 2, so the two nested Group classes differ tag for tag.
	 */
	public static class Group extends ProtoEntity {
		@ProtoMember(1)
		private String groupUri;
		@ProtoMember(2)
		private String groupName;
		@ProtoMember(3)
		private String groupVersion;
		/**
		 * The member version arrives as separate major and minor Strings, and the group version as
		 * one more String; none of them is a number here.
		 */
		@ProtoMember(4)
		private String groupMemberMajorVersion;
		@ProtoMember(5)
		private String groupMemberMinorVersion;

		public String getGroupUri() {
			return groupUri;
		}

		public String getGroupName() {
			return groupName;
		}

		public String getGroupVersion() {
			return groupVersion;
		}

		public String getGroupMemberMajorVersion() {
			return groupMemberMajorVersion;
		}

		public String getGroupMemberMinorVersion() {
			return groupMemberMinorVersion;
		}
	}
}
