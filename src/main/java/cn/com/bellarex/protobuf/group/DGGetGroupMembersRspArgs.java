/*
 * Carries a member-list reply: a status code, a group URI, major and minor version strings and a
 * list of DGGetGroupMembers entries under tags 1 to 5. It is also Java-Serializable, so besides
 * protobuf encoding it can be written with object streams. toString includes the whole list.
 */
package cn.com.bellarex.protobuf.group;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.io.Serializable;
import java.util.List;

public class DGGetGroupMembersRspArgs extends ProtoEntity implements Serializable {

    /**
     * Fixed so that serialized forms stay readable after edits to the class; changing it makes
     * previously written streams fail to deserialize.
     */
    private static final long serialVersionUID = 5829083613579653913L;
    /** begin dg error code */
	public static final int SC_REQ_FORMAT_ERROR = 400; // 请求报文格式错
	                             
	public static final int SC_NOT_DG_MEMBER = 403; // 请求者不是分组成员
	
	public static final int SC_NOT_EXIST = 404; // 分组不存在 (只在反向通道报文中)
	
	@ProtoMember(1) private int statusCode;
	@ProtoMember(2) private String uri;
	@ProtoMember(3) private String membersMajorVersion;
	@ProtoMember(4) private String membersMinorVersion;
	
	/**
	 * The setter stores the caller's list reference and the getter returns it, so both sides share
	 * one list and changes show through.
	 */
	@ProtoMember(5) private List<DGGetGroupMembers> members;
	
	
	@Override
	public String toString() {
		return "DGGetGroupMembersRspArgs [statusCode=" + statusCode + ", uri=" + uri + ", membersMajorVersion="
				+ membersMajorVersion + ", membersMinorVersion=" + membersMinorVersion + ", members=" + members + "]";
	}


	public int getStatusCode() {
		return statusCode;
	}


	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}


	public String getUri() {
		return uri;
	}


	public void setUri(String uri) {
		this.uri = uri;
	}


	public List<DGGetGroupMembers> getMembers() {
		return members;
	}


	public void setMembers(List<DGGetGroupMembers> members) {
		this.members = members;
	}


	public String getMembersMajorVersion() {
		return membersMajorVersion;
	}


	public void setMembersMajorVersion(String membersMajorVersion) {
		this.membersMajorVersion = membersMajorVersion;
	}


	public String getMembersMinorVersion() {
		return membersMinorVersion;
	}


	public void setMembersMinorVersion(String membersMinorVersion) {
		this.membersMinorVersion = membersMinorVersion;
	}


}
