/*
 * Holds the reply to adding chat contacts: an overall status code, the updated contacts version,
 * and a list of per-contact AddChatFriendV5ChatRsp results. Plain getters and setters move the
 * three tagged fields in and out, and no toString is defined in this class.
 */
package cn.com.bellarex.protobuf.user;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

/**
 * 添加聊天好友响应
 */
public class AddChatFriendV5RspArgs extends ProtoEntity {
    /**
     * 否决码
     */
    @ProtoMember(1)
    private int statusCode;

    /**
     * 更新后的通讯录版本
     */
    @ProtoMember(2)
    private String contactsVersion;

    /**
     * 添加聊天好友结果列表
     */
    @ProtoMember(3)
    private List<AddChatFriendV5ChatRsp> chatFriends;

    /**
     * 获取否决码
     * 
     * @return 否决码
     */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * 设置否决码
     * 
     * @param statusCode
     *            否决码
     */
    public void setStatusCode(int statusCode) {
        // Stored unchecked; 0 until set.
        this.statusCode = statusCode;
    }

    /**
     * 获取更新后的通讯录版本
     * 
     * @return 更新后的通讯录版本
     */
    public String getContactsVersion() {
        return contactsVersion;
    }

    /**
     * 设置更新后的通讯录版本
     * 
     * @param contactsVersion
     *            更新后的通讯录版本
     */
    public void setContactsVersion(String contactsVersion) {
        this.contactsVersion = contactsVersion;
    }

    /**
     * 获取添加聊天好友结果列表
     * 
     * @return 添加聊天好友结果列表
     */
    public List<AddChatFriendV5ChatRsp> getChatFriends() {
        // Returns the stored list itself; it is null until setChatFriends is called or the field
        // is otherwise filled.
        return chatFriends;
    }

    /**
     * 设置添加聊天好友结果列表
     * 
     * @param chatFriends
     *            添加聊天好友结果列表
     */
    public void setChatFriends(List<AddChatFriendV5ChatRsp> chatFriends) {
        this.chatFriends = chatFriends;
    }

}
