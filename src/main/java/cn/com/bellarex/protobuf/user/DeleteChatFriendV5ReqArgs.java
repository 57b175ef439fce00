/*
 * Request payload listing chat-friend user ids as boxed integers. The list is stored and returned
 * by reference, with no check for nulls or duplicates.
 */
package cn.com.bellarex.protobuf.user;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

public class DeleteChatFriendV5ReqArgs extends ProtoEntity {

	@ProtoMember(1)
	private List<Integer> chatFriendUserIds;

	public List<Integer> getChatFriendUserIds() {
		return chatFriendUserIds;
	}

	public void setChatFriendUserIds(List<Integer> chatFriendUserIds) {
		this.chatFriendUserIds = chatFriendUserIds;
	}
	
	
	
}
