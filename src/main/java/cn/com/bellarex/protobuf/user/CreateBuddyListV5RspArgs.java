package cn.com.bellarex.protobuf.user;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class CreateBuddyListV5RspArgs extends ProtoEntity {

    /**
     * 否决码
     */
    @ProtoMember(1)
    private int statusCode;

    /**
     * 当前列表版本号
     */
    @ProtoMember(2)
    private String contactsVersion;

    /**
     * 新建的好友列表ID
     */
    @ProtoMember(3)
    private int buddyListId;

    /**
     * 新建的好友列表名称
     */
    @ProtoMember(4)
    private String buddyListName;

    /**
     * 获取 否决码
     * 
     * @return 否决码
     */
    public int getStatusCode() {
        // Check statusCode before trusting buddyListId. An int that was never set reads as 0.
        return statusCode;
    }

    /**
     * 设置 否决码
     * 
     * @param statusCode
     *            否决码
     */
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * 获取 当前列表版本号
     * 
     * @return 当前列表版本号
     */
    public String getContactsVersion() {
        return contactsVersion;
    }

    /**
     * 设置 当前列表版本号
     * 
     * @param contactsVersion
     *            当前列表版本号
     */
    public void setContactsVersion(String contactsVersion) {
        this.contactsVersion = contactsVersion;
    }

    /**
     * 设置 新建的好友列表ID
     * 
     * @param buddyListId
     *            新建的好友列表ID
     */
    public void setBuddyListId(int buddyListId) {
        this.buddyListId = buddyListId;
    }

    /**
     * 获取 新建的好友列表ID
     * 
     * @return 新建的好友列表ID
     */
    public int getBuddyListId() {
        // The id of the list the server created. It pairs with buddyListName (tag 4) and the new
        // contactsVersion (tag 2).
        return buddyListId;
    }

    /**
     * 设置 新建的好友列表名称
     * 
     * @param buddyListName
     *            新建的好友列表名称
     */
    public void setBuddyListName(String buddyListName) {
        this.buddyListName = buddyListName;
    }

    /**
     * 获取 新建的好友列表名称
     * 
     * @return 新建的好友列表名称
     */
    public String getBuddyListName() {
        return buddyListName;
    }

}
