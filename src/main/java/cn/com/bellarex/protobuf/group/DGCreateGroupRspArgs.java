/*
 * Describes a reply body: an int status code plus a group URI and several version strings, carried
 * as protobuf members with tags 1 to 6. Named constants list the status values this reply type
 * defines. toString prints every member for log output.
 */
package cn.com.bellarex.protobuf.group;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class DGCreateGroupRspArgs extends ProtoEntity{

	/** begin dg error code */
	public static final int SC_CONTAIN_SENSITIVE = 406; // 组名包含关键字
	public static final int SC_MORETHAN_CREATE_LIMIT = 522; // 创建的组数大于限制数
	public static final int SC_MORETHAN_DG_MEMBER_LIMIT = 409; // 组成员数大于配置文件中的限制数

	/**
	 * An int defaults to 0, so a freshly built instance reports 0 until setStatusCode is called.
	 */
	@ProtoMember(1)	private int statusCode;               
	@ProtoMember(2)	private String groupListVersion; 
	@ProtoMember(3)	private String groupUri;             
	@ProtoMember(4)	private String groupVersion;        
	@ProtoMember(5)	private String groupMemberMajorVersion; 
	@ProtoMember(6)	private String groupMemberMinorVersion;
	
	/**
	 * Log lines from this method start with DGCreateGroupResponse rather than the class name,
	 * which matters when searching logs.
	 */
	@Override
    public String toString() {
        return "DGCreateGroupResponse [statusCode=" + statusCode + ", groupListVersion=" + groupListVersion + ", groupUri="
                + groupUri + ", groupVersion=" + groupVersion + ", groupMemberMajorVersion=" + groupMemberMajorVersion
                + ", groupMemberMinorVersion=" + groupMemberMinorVersion + "]";
    }
	

	public int getStatusCode() {
		return statusCode;
	}
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
	public String getGroupListVersion() {
		return groupListVersion;
	}
	public void setGroupListVersion(String groupListVersion) {
		this.groupListVersion = groupListVersion;
	}
	public String getGroupUri() {
		return groupUri;
	}
	public void setGroupUri(String groupUri) {
		this.groupUri = groupUri;
	}
	public String getGroupVersion() {
		return groupVersion;
	}
	public void setGroupVersion(String groupVersion) {
		this.groupVersion = groupVersion;
	}
	public String getGroupMemberMajorVersion() {
		return groupMemberMajorVersion;
	}
	public void setGroupMemberMajorVersion(String groupMemberMajorVersion) {
		this.groupMemberMajorVersion = groupMemberMajorVersion;
	}
	public String getGroupMemberMinorVersion() {
		return groupMemberMinorVersion;
	}
	public void setGroupMemberMinorVersion(String groupMemberMinorVersion) {
		this.groupMemberMinorVersion = groupMemberMinorVersion;
	}
	
	
}
