/*
 * Holds subscription request arguments: self and buddy strings, a version, a presence version, and
 * two nested group payloads, DGGroupContent and GGroupContact. The static constants are
 * parameter-name strings. formatParam joins any chosen subset of them with semicolons into one
 * string that can be passed to setSelf or setBuddy.
 */
package cn.com.bellarex.protobuf.user;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class SUBPresenceV5ReqArgs extends ProtoEntity {
	
	/**
	 * Parameter names kept as plain strings. formatParam combines them as given, without checking
	 * names or removing duplicates.
	 */
	public static final String BUDDY_PARAM_IMPRESA = "impresa";
	public static final String BUDDY_PARAM_SID = "sid";
	public static final String BUDDY_PARAM_NICKNAME = "nick-name";
	public static final String BUDDY_PARAM_PORTRRAIT_CRC = "portrait-crc";
	public static final String SELF_PARAM_DEFAULT = "v4default";
	public static final String SELF_PARAM_MAIL_COUNT = "mail-count";
	public static final String BUDDY_PARAM_DECEIVE_ID = "device-id";
	public static final String BUDDY_PARAM_HOME_PHONE = "home-phone";
	public static final String BUDDY_PARAM_SMS_ONLINE_STATUS = "sms-online-status";
	public static final String BUDDY_PARAM_MOBILENUMBER = "mobile-no";
	public static final String BUDDY_PARAM_CARRIER = "carrier";

	@ProtoMember(1)
	private String self;
	
	@ProtoMember(2)
	private String buddy;
	
	@ProtoMember(3)
	private String version;
	
	@ProtoMember(4)
	private DGGroupContent dgGroupContact;
	
	@ProtoMember(5)
	private GGroupContact pgGroupContact;
	
	/**
	 * Unlike the other five members, this field is left out of toString.
	 */
	@ProtoMember(6)
	private String presenceVersion;
	
	public String getPresenceVersion() {
		return presenceVersion;
	}

	public void setPresenceVersion(String presenceVersion) {
		this.presenceVersion = presenceVersion;
	}

	public DGGroupContent getDgGroupContact() {
		return dgGroupContact;
	}

	public void setDgGroupContact(DGGroupContent dgGroupContact) {
		this.dgGroupContact = dgGroupContact;
	}

	public GGroupContact getPgGroupContact() {
		return pgGroupContact;
	}

	public void setPgGroupContact(GGroupContact pgGroupContact) {
		this.pgGroupContact = pgGroupContact;
	}

	public String getSelf() {
		return self;
	}

	public void setSelf(String self) {
		this.self = self;
	}

	public String getBuddy() {
		return buddy;
	}

	public void setBuddy(String buddy) {
		this.buddy = buddy;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	public String toString() {
		return "SUBPresenceV5ReqArgs [self=" + self + ", buddy=" + buddy
				+ ", version=" + version + ", dgGroupContact=" + dgGroupContact
				+ ", pgGroupContact=" + pgGroupContact + "]";
	}

	// Joins the given parameter names with ';'; returns null when none are given.
	public static String formatParam(String... buddyParam)
    {
		// Stays null for a null or empty argument array, so callers must handle a null result.
		String value = null;
        if (buddyParam != null && buddyParam.length > 0)
        {
        	// A single name is returned unchanged with no separator, so a single null element also
        	// yields null.
        	if(buddyParam.length == 1){
        		value = buddyParam[0];
        	}else{
	            // Puts the separator only between elements. For (impresa, sid, nick-name) the
	            // result is impresa;sid;nick-name, with no trailing semicolon. A null element
	            // among several is appended as the text null.
	            StringBuffer sb = new StringBuffer();
	            int leng = buddyParam.length;
	            for (int i = 0; i < leng; i++)
	            {
	                sb.append(buddyParam[i]);
	                if (i != leng - 1){
	                    sb.append(';');
	                }
	                
	            }
	            
	            value = sb.toString();
        	}
        }
        return value;
    }
	
	
}
