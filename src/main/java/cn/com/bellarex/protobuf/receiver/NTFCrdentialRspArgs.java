/*
 * Holds a mobile number and a randomkey as two protobuf string fields, with plain getters and
 * setters and no toString override.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class NTFCrdentialRspArgs extends ProtoEntity{

	@ProtoMember(1)
	private String mobileno;
	
	@ProtoMember(2)
	private String randomkey;

	public String getMobileno() {
		return mobileno;
	}

	public void setMobileno(String mobileno) {
		this.mobileno = mobileno;
	}

	public String getRandomkey() {
		return randomkey;
	}

	public void setRandomkey(String randomkey) {
		this.randomkey = randomkey;
	}

}
