/*
 * Deserialised reply carrying only a status code at tag 1; the serializer fills it, so the class
 * has just a getter.
 */
package cn.com.bellarex.protobuf.account;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * Reply to the SMS verify-code request (10108).
 */
public class RequestSMSVerifyCodeRspArgs extends ProtoEntity {
	@ProtoMember(1)
	private int statusCode;

	public int getStatusCode() {
		return statusCode;
	}
}
