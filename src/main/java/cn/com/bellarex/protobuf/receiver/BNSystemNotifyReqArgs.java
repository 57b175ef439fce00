/*
 * Holds a system notification as two protobuf string fields, an event type and its content, with
 * pass-through accessors and a one-line toString.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class BNSystemNotifyReqArgs extends ProtoEntity{
	@ProtoMember(1)
	private String eventTypeValue;
	
	@ProtoMember(2)
	private String eventContentValue;

	@Override
	public String toString() {
		// Null fields print as null; values are not escaped, so content holding commas or brackets
		// runs into the surrounding text.
		return "BNSystemNotifyReqArgs [eventTypeValue=" + eventTypeValue
				+ ", eventContentValue=" + eventContentValue + "]";
	}

	public String getEventTypeValue() {
		return eventTypeValue;
	}

	public void setEventTypeValue(String eventTypeValue) {
		this.eventTypeValue = eventTypeValue;
	}

	public String getEventContentValue() {
		return eventContentValue;
	}

	public void setEventContentValue(String eventContentValue) {
		this.eventContentValue = eventContentValue;
	}
	
	
	
}
