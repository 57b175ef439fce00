/*
 * Response payload pairing a status code and a contacts version with the list of chat-friend user
 * ids, which sits under the third numbered member.
 */
package cn.com.bellarex.protobuf.user;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

public class DeleteChatFriendV5RspArgs extends ProtoEntity {
	
	/**
	 * This is a primitive int without an initializer, so it defaults to 0 when never set.
	 */
	@ProtoMember(1)
	private int statusCode;
	@ProtoMember(2)
	private String contactsVersion;
	@ProtoMember(3)
	private List<Integer> chatFriendUserIds;
	
	public int getStatusCode() {
		return statusCode;
	}
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
	public String getContactsVersion() {
		return contactsVersion;
	}
	public void setContactsVersion(String contactsVersion) {
		this.contactsVersion = contactsVersion;
	}
	public List<Integer> getChatFriendUserIds() {
		return chatFriendUserIds;
	}
	public void setChatFriendUserIds(List<Integer> chatFriendUserIds) {
		this.chatFriendUserIds = chatFriendUserIds;
	}

	
}
