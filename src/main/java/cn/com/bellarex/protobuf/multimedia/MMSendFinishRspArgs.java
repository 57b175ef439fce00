/*
 * Response entity pairing an int status code with a list of integers, at protobuf members 1 and 2,
 * each holding whatever the decoder or setter supplies.
 */
package cn.com.bellarex.protobuf.multimedia;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

public class MMSendFinishRspArgs extends ProtoEntity {
	@ProtoMember(1)
	private int statusCode;
	@ProtoMember(2)
	private List<Integer> lacks;

	/**
	 * With default values this yields "MMSendFinishResult [statusCode=0, lacks=null]".
	 */
	@Override
	public String toString() {
		return "MMSendFinishResult [statusCode=" + statusCode
				+ ", lacks=" + lacks + "]";
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public List<Integer> getLacks() {
		return lacks;
	}

	public void setLacks(List<Integer> lacks) {
		this.lacks = lacks;
	}

}
