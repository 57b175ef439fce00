/*
 * Write-only request with two fields, userId at tag 1 and content at tag 2, which are the same
 * tags those fields have in SendOfflineV5ReqArgs.
 */
package cn.com.bellarex.protobuf.message;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * Sends an SMS to one user (30103).
 */
public class SendSMSV5ReqArgs extends ProtoEntity {
	@ProtoMember(1)
	private int userId;
	@ProtoMember(2)
	private String content;

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
