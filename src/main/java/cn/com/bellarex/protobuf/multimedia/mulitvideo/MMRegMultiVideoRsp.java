/*
 * Registration response for a multi-video session: a status code, a credential string, a list of
 * network entries, three per-stream identifier strings and the list of members already joined.
 * Both lists are stored and returned by reference, and any field not set stays null.
 */
package cn.com.bellarex.protobuf.multimedia.mulitvideo;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

public class MMRegMultiVideoRsp extends ProtoEntity {
	/**
	 * Unlike the int status codes in the other entities here, this one is a String, so callers
	 * compare it with equals rather than numerically.
	 */
	@ProtoMember(1)
	private String statusCode;
	@ProtoMember(2)
	private String netInfoCred;
	@ProtoMember(3)
	private List<MultiVideoNetInfo> netInfo;
	@ProtoMember(4)
	private String sInfoSassrc;
	@ProtoMember(5)
	private String sInfoLassrc;  
	@ProtoMember(6)
	private String sInfoLvssrc;
	@ProtoMember(7)
	private List<MultiVideoMember> joinedMembers;
	

	
	
	public String getStatusCode() {
		return statusCode;
	}
	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}
	public String getNetInfoCred() {
		return netInfoCred;
	}
	public void setNetInfoCred(String netInfoCred) {
		this.netInfoCred = netInfoCred;
	}
	public List<MultiVideoNetInfo> getNetInfo() {
		return netInfo;
	}
	public void setNetInfo(List<MultiVideoNetInfo> netInfo) {
		this.netInfo = netInfo;
	}
	/**
	 * Accessor names keep the field's leading lowercase s right after get or set, so callers use
	 * getsInfoSassrc and setsInfoSassrc.
	 */
	public String getsInfoSassrc() {
		return sInfoSassrc;
	}
	public void setsInfoSassrc(String sInfoSassrc) {
		this.sInfoSassrc = sInfoSassrc;
	}
	public String getsInfoLassrc() {
		return sInfoLassrc;
	}
	public void setsInfoLassrc(String sInfoLassrc) {
		this.sInfoLassrc = sInfoLassrc;
	}
	public String getsInfoLvssrc() {
		return sInfoLvssrc;
	}
	public void setsInfoLvssrc(String sInfoLvssrc) {
		this.sInfoLvssrc = sInfoLvssrc;
	}
	public List<MultiVideoMember> getJoinedMembers() {
		return joinedMembers;
	}
	public void setJoinedMembers(List<MultiVideoMember> joinedMembers) {
		this.joinedMembers = joinedMembers;
	}
	
	

}
