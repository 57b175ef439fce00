/*
 * Response to an SMS send holding a status code, reason and send time as tagged fields, with two
 * named status values; the success and too-frequent codes equal those in the offline response
 * class.
 */
package cn.com.bellarex.protobuf.message;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class SendSMSV5RspArgs extends ProtoEntity {

	public static final int SEND_TOO_FREQUENTLY = 486;
	public static final int SEND_SUCCESS = 280;

	/**
	 * Unset, this reads 0, which is neither named status value.
	 */
	@ProtoMember(1)
	private int statusCode;

	@ProtoMember(2)
	private String reason;
	
	@ProtoMember(3)
	private String sendDatetime;

	public String getSendDatetime() {
		return sendDatetime;
	}

	public void setSendDatetime(String sendDatetime) {
		this.sendDatetime = sendDatetime;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	@Override
	public String toString() {
		return "SendSMSV5RspArgs [statusCode=" + statusCode + ", reason="
				+ reason + "]";
	}

}
