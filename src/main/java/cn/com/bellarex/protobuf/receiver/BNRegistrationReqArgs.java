/*
 * Carries one registration event as a protobuf entity whose only serialized field is the event
 * type string, next to constants for the known event values. A static check, isKicked, classifies
 * a given event string by matching it against three of those constants.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class BNRegistrationReqArgs extends ProtoEntity{
	/**
	 * Only this field is serialized; the constants below are static and have no tag.
	 */
	@ProtoMember(1)
	private String eventTypeValue;
	
	/** SID 变更 */
	public static final String EVENT_TYPE_SID_CHANGED = "sid-changed"; 
	/** 注销用户事件 */
	public static final String EVENT_TYPE_UNSUBSCRIBED = "unsubscribed";
	/** 解绑事件 */
	public static final String EVENT_TYPE_UNBINDING_SUCCESS = "unbinding-success";
	/** 绑定事件 */
	public static final String EVENT_TYPE_BINDING_SUCCESS = "binding-success";
	/** 被注销下线 */
	public static final String EVENT_TYPE_DEREGISTERED = "deregistered";
	/** 其他原因下线 */
	public static final String EVENT_TYPE_OTHER = "other";
	/** 服务器断开连接事件 */
	public static final String EVENT_TYPE_DISCONNECTED = "disconnect";
	/** 邮箱修改 */
	public static final String EVENT_TYPE_EMAIL_CHANGED = "email-changed";
	/** 修改密码 */
	public static final String EVENT_TYPE_PASSWORD_CHANGED = "password-changed";
	/** 服务器维保 */
	public static final String EVENT_TYPE_SERVER_MAINTAINS = "server-maintains";
	/** 其他设备登录下线 */
	public static final String EVENT_TYPE_OTHER_DEVICE_KICKED = "other-device-kicked";
	/** 登录次数超过限制 */
	public static final String EVENT_TYPE_LOGIN_TIMES_LIMIT = "login-times-limit";
	
	public String getEventTypeValue() {
		return eventTypeValue;
	}
	
	public void setEventTypeValue(String eventTypeValue) {
		this.eventTypeValue = eventTypeValue;
	}
	
	/**
	 * 判断是否为 “被踢下线事件”。
	 */
	public static boolean isKicked(String eventType) 
	{
		// Matching calls equals on the constant, so a null argument returns false rather than
		// throwing. For example isKicked("other") is true, while isKicked("disconnect") and
		// isKicked("Other") are false because the match is exact and case-sensitive. The method is
		// static and ignores eventTypeValue, so a caller passes getEventTypeValue() itself.
		if (EVENT_TYPE_DEREGISTERED.equals(eventType) ||
			EVENT_TYPE_OTHER_DEVICE_KICKED.equals(eventType)||
			EVENT_TYPE_OTHER.equals(eventType)) 
		{
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		return "BNRegistrationReqArgs [eventTypeValue=" + eventTypeValue + "]";
	}
	
}
