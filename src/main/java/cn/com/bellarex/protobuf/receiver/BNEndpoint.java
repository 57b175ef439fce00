/*
 * Describes one logged-in terminal. It holds the device id and type, client type, capabilities, a
 * kickable value, the public IP, the login place and the login time, all Strings tagged
 * @ProtoMember 1 to 8. The getters and setters pass values through untouched, and toString gathers
 * them into one log line.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * 终端数据
 *
 */
public class BNEndpoint extends ProtoEntity{
	
	@ProtoMember(1)
	private String deviceId;
	
	/**
	 * Kickability is kept as text rather than a boolean, so callers must interpret the value
	 * themselves; a null means it was never set.
	 */
	@ProtoMember(2)
	private String kickable;
	
	@ProtoMember(3)
	private String clientType;
	
	@ProtoMember(4)
	private String deviceType;
	
	@ProtoMember(5)
	private String deviceCaps;
	
	/**
	 * The public IP is stored as a plain string, and no address format is checked.
	 */
	@ProtoMember(6)
	private String publicIp;
	
	
	@ProtoMember(7)
	private String loginPlace;
	
	
	/**
	 * Login time is stored as an unparsed string in whatever form it arrived.
	 */
	@ProtoMember(8)
	private String loginTime;


	
	@Override
	public String toString() {
		// Any unset field appears as "null" in the output.
		return "BNEndpoint [deviceId=" + deviceId + ", kickable=" + kickable
				+ ", clientType=" + clientType + ", deviceType=" + deviceType
				+ ", deviceCaps=" + deviceCaps + ", publicIp=" + publicIp
				+ ", loginPlace=" + loginPlace + ", deviceCaps="
				+ deviceCaps + ", loginTime=" + loginTime + "]";
	}


	
	public String getDeviceId() {
		return deviceId;
	}


	
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}


	
	public String getKickable() {
		return kickable;
	}


	
	public void setKickable(String kickable) {
		this.kickable = kickable;
	}


	
	public String getClientType() {
		return clientType;
	}


	
	public void setClientType(String clientType) {
		this.clientType = clientType;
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
