/*
 * Carries the URIs of the chat contacts to add, as one list of strings tagged 1.
 */
package cn.com.bellarex.protobuf.user;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

/**
 * 添加聊天好友请求
 */
public class AddChatFriendV5ReqArgs extends ProtoEntity {

    /**
     * 所有需要添加的聊天好友uri列表
     */
    @ProtoMember(1)
    private List<String> chatFriendUris;

    /**
     * 获取所有需要添加的聊天好友uri列表
     * 
     * @return 所有需要添加的聊天好友uri列表
     */
    public List<String> getChatFriendUris() {
        return chatFriendUris;
    }

    /**
     * 设置所有需要添加的聊天好友uri列表
     * 
     * @param chatFriendUris
     *            所有需要添加的聊天好友uri列表
     */
    public void setChatFriendUris(List<String> chatFriendUris) {
        // Keeps the caller's list without copying; if it is never set it stays null rather than
        // empty.
        this.chatFriendUris = chatFriendUris;
    }

}
