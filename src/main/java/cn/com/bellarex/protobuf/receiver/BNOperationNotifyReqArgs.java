/*
 * Carries an operation notification as three Strings: an event type value, a version and an event
 * content value. They are tagged @ProtoMember 1 to 3 and exposed through plain getters and setters
 * with no checks.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class BNOperationNotifyReqArgs extends ProtoEntity{
	
	/**
	 * All three values are opaque text here; this class does not read or parse the event content
	 * according to its type.
	 */
	@ProtoMember(1)
	private String eventTypeValue;
	//版本
	@ProtoMember(2)
	private String version;
	@ProtoMember(3)
	private String eventContentValue;
	
	
	public String getEventTypeValue() {
		return eventTypeValue;
	}

	
	public void setEventTypeValue(String eventTypeValue) {
		this.eventTypeValue = eventTypeValue;
	}
	
	
	public String getVersion() {
		return version;
	}

	
	public void setVersion(String version) {
		this.version = version;
	}
	
	
	public String getEventContentValue() {
		return eventContentValue;
	}
	
	
	public void setEventContentValue(String eventContentValue) {
		this.eventContentValue = eventContentValue;
	}
	
	
}
