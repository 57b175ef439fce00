/*
 * Response to a group apply request. It carries two int codes and a group uri, together with named
 * int constants for those codes and a getString method that flattens all three into one
 * '#'-separated string.
 */
package cn.com.bellarex.protobuf.pgroup;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class PGApplyGroupV5RspArgs extends ProtoEntity {

	/**
	 * The constants are plain values and the setters accept any int, so nothing here forces
	 * statusCode or statusCodeValue into this set.
	 */
	public static final int SC_REAPPLY_SUCESS = 202;
	public static final int SC_ALLREADY_GROUPNUMBER = 409;
	public static final int SC_SERVER_INNER_ERROR = 500;
	public static final int SC_GROUPSTATUS_FORBIDDEN = 403;
	public static final int SC_GROUP_NOT_EXIST = 404;
	public static final int SC_REQUST_FORMAT_ERROR = 400;
	public static final int SC_SENSITIVE_WORD = 401;

	public static final int SC_MEMBERCOUNT_OUTNUMBER = 520;
	public static final int SC_APPLY_OUTNUMBER = 522;
	public static final int SC_VERIFY_WAY_ALLREFUSED = 521;

	public static final int SC_HIGHRANK_GROUP_FREEZE = 416;

	public static final int SC_REFUSE_NEED_BEAPPLIED = 523;
	public static final int SC_VALUE_AGREED = 1;

	public static final int SC_VALUE_REFUSED = 2;

	public static final int SC_VALUE_WAIT_VERIFY = 3;

	@ProtoMember(1)
	private int statusCode;
	@ProtoMember(2)
	private int statusCodeValue;

	@ProtoMember(3)
	private String uri;

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getStatusCodeValue() {
		return statusCodeValue;
	}

	public void setStatusCodeValue(int statusCodeValue) {
		this.statusCodeValue = statusCodeValue;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}
	
	/**
	 * @return status code, status value and uri joined by '#'
	 */
	public String getString() {
		// A null uri becomes an empty tail: statusCode 202, statusCodeValue 3 and uri null give
		// "202#3#", and with uri "g" the result is "202#3#g".
		return statusCode + "#" + statusCodeValue + "#"
				+ (uri == null ? "" : uri);
	}
	

}
