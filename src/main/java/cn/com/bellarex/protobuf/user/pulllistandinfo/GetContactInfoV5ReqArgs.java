/*
 * Names one contact to fetch details for, by user ID at tag 1 and uri at tag 2, with an int
 * version at tag 3; GetContactInfosV5ReqArgs sends a list of these.
 */
package cn.com.bellarex.protobuf.user.pulllistandinfo;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * 获取联系人详细信息的单个请求项
 */
public class GetContactInfoV5ReqArgs extends ProtoEntity {
	/**
	 * 1. 联系人用户ID
	 */
	@ProtoMember(1)
	private int userId;
	@ProtoMember(2)
	private String uri;
	@ProtoMember(3)
	private int version;

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getUri() {
		return uri;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

}
