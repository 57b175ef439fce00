/*
 * Describes a change to one of a user's logged-in endpoints. It records whether the endpoint
 * registered or unregistered, whether it is the user's own device, and details of the device,
 * client, public IP, login place and login time. All nine values are strings carried as protobuf
 * fields 1 to 9, and toString gives a one-line summary for logs.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class BNChangedEndpoint extends ProtoEntity {

	/**
	 * These are the two values action is expected to hold. action is a plain String, so code
	 * matching on it must use equals, and any other value is stored and passed on unchanged.
	 */
	public static final String ACTION_LOGIN_OUT = "unregister";
	
	public static final String ACTION_LOGIN_IN = "register";
	
	/**
	 * isSelf is carried as text rather than a boolean, so it is matched against these two strings;
	 * null or any other value matches neither.
	 */
	public static final String IS_SELF_TRUE = "true";
	
	public static final String IS_SELF_FALSE ="false";
	
	@ProtoMember(1)
	private String action;

	@ProtoMember(2)
	private String isSelf;

	@ProtoMember(3)
	private String deviceId;

	@ProtoMember(4)
	private String deviceType;

	@ProtoMember(5)
	private String deviceCaps;

	@ProtoMember(6)
	private String clientType;

	@ProtoMember(7)
	private String publicIp;

	@ProtoMember(8)
	private String loginPlace;

	@ProtoMember(9)
	private String loginTime;

	/**
	 * Puts the action, device, client, IP, place and time fields into one bracketed line, and any
	 * field that was never set shows as null.
	 */
	@Override
	public String toString() {
		return "BNEndpoint [action="+action+" deviceId=" + deviceId + ", isSelf=" + isSelf
				+ ", clientType=" + clientType + "deviceType=" + deviceType
				+ ", deviceCaps=" + deviceCaps + ", publicIp=" + publicIp
				+ ", loginPlace=" + loginPlace + ", deviceCaps=" + deviceCaps
				+ ", loginTime=" + loginTime + "]";
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getIsSelf() {
		return isSelf;
	}

	public void setIsSelf(String isSelf) {
		this.isSelf = isSelf;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getDeviceCaps() {
		return deviceCaps;
	}

	public void setDeviceCaps(String deviceCaps) {
		this.deviceCaps = deviceCaps;
	}

	public String getClientType() {
		return clientType;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	public String getPublicIp() {
		return publicIp;
	}

	public void setPublicIp(String publicIp) {
		this.publicIp = publicIp;
	}

	public String getLoginPlace() {
		return loginPlace;
	}

	public void setLoginPlace(String loginPlace) {
		this.loginPlace = loginPlace;
	}

	public String getLoginTime() {
		return loginTime;
	}

	public void setLoginTime(String loginTime) {
		this.loginTime = loginTime;
	}
}
