package cn.com.bellarex.protobuf.user;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * 寻呼式交友（加好友）
 */
public class ContactRequestV5RspArgs extends ProtoEntity {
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
     * 飞信标识
     */
    @ProtoMember(3)
    private int userId;

    /**
     * 好友地址
     */
    @ProtoMember(4)
    private String uri;

    /**
     * 处理结果
     */
    @ProtoMember(5)
    private int result;

    /**
     * 本地昵称
     */
    @ProtoMember(6)
    private String locaName;

    /**
     * 好友分组信息
     */
    @ProtoMember(7)
    private int buddyLists;

    /**
     * 6：已申请添加联系人，7：已同意添加联系人
     */
    @ProtoMember(8)
    private int relationStatus;

    /**
     * 对方是否愿意显示自己状态
     */
    @ProtoMember(9)
    private int onlineNotify;

    /**
     * 拥有对好友的操作权限
     */
    @ProtoMember(10)
    private String permissionValue;


    /**
     * 获取 否决码
     * 
     * @return 否决码
     */
    public int getStatusCode() {
        // Response to ContactRequestV5ReqArgs. Tag numbers 1 to 10 must match the server's message
        // definition.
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
     * 获取 飞信标识
     * 
     * @return 飞信标识
     */
    public int getUserId() {
        return userId;
    }

    /**
     * 设置 飞信标识
     * 
     * @param userId
     *            飞信标识
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * 获取 好友地址
     * 
     * @return 好友地址
     */
    public String getUri() {
        return uri;
    }

    /**
     * 设置 好友地址
     * 
     * @param uri
     *            好友地址
     */
    public void setUri(String uri) {
        this.uri = uri;
    }


    /**
     * 获取 处理结果
     * 
     * @return 处理结果
     */
    public int getResult() {
        return result;
    }

    /**
     * 设置 处理结果
     * 
     * @param result
     *            处理结果
     */
    public void setResult(int result) {
        this.result = result;
    }

    /**
     * 获取 本地昵称
     * 
     * @return 本地昵称
     */
    public String getLocaName() {
        // The accessor names follow the field name locaName. Renaming them changes the bean
        // property name that callers use.
        return locaName;
    }

    /**
     * 设置 本地昵称
     * 
     * @param locaName
     *            本地昵称
     */
    public void setLocaName(String locaName) {
        this.locaName = locaName;
    }

    /**
     * 获取 好友分组信息
     * 
     * @return 好友分组信息
     */
    public int getBuddyLists() {
        // In this response buddyLists is an int. The request classes carry it as a String.
        return buddyLists;
    }

    /**
     * 设置 好友分组信息
     * 
     * @param buddyLists
     *            好友分组信息
     */
    public void setBuddyLists(int buddyLists) {
        this.buddyLists = buddyLists;
    }

    /**
     * 获取 6：已申请添加联系人，7：已同意添加联系人
     * 
     * @return 6：已申请添加联系人，7：已同意添加联系人
     */
    public int getRelationStatus() {
        // Only 6 and 7 are documented. Other values are passed through without change.
        return relationStatus;
    }

    /**
     * 设置 6：已申请添加联系人，7：已同意添加联系人
     * 
     * @param relationStatus
     *            6：已申请添加联系人，7：已同意添加联系人
     */
    public void setRelationStatus(int relationStatus) {
        this.relationStatus = relationStatus;
    }

    /**
     * 获取 对方是否愿意显示自己状态
     * 
     * @return 对方是否愿意显示自己状态
     */
    public int getOnlineNotify() {
        return onlineNotify;
    }

    /**
     * 设置 对方是否愿意显示自己状态
     * 
     * @param onlineNotify
     *            对方是否愿意显示自己状态
     */
    public void setOnlineNotify(int onlineNotify) {
        this.onlineNotify = onlineNotify;
    }

    /**
     * 获取 拥有对好友的操作权限
     * 
     * @return 拥有对好友的操作权限
     */
    public String getPermissionValue() {
        return permissionValue;
    }

    /**
     * 设置 拥有对好友的操作权限
     * 
     * @param permissionValue
     *            拥有对好友的操作权限
     */
    public void setPermissionValue(String permissionValue) {
        this.permissionValue = permissionValue;
    }
}
