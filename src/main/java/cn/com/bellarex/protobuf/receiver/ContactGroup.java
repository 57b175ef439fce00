/*
 * Read-only buddy-group entry decoded from tags 1 to 3; all three values, including id, are text,
 * so action is matched as a string.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * One buddy group of ContactListInfo01; action is "add", "remove" or "update".
 */
public class ContactGroup extends ProtoEntity {
	@ProtoMember(1)
	private String action;
	@ProtoMember(2)
	private String id;
	@ProtoMember(3)
	private String name;

	public String getAction() {
		return action;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
