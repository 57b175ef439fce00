package cn.com.bellarex.protobuf.user;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * 添加好友响应
 */
public class AddBuddyV5BuddyRsp extends ProtoEntity {
    /**
     * These are the values that statusCode (tag 2) is compared against for each buddy in an
     * add-friend response.
     */
    public static final int SC_URI_OR_NUMBER_NOT_EXIST = 404;

    public static final int SC_CONTAIN_SENSITIVE_WORDS = 406;

    /**
     * 486 is the status for too-frequent requests. The others in this block each mark one distinct
     * refusal reason.
     */
    public static final int SC_REQUEST_OFTEN = 486;

    public static final int SC_USER_CAPACITY_BLOCKED = 495;

    /**
     * 520 is the status for the friend limit being reached. 521 is the status for a contact that
     * already exists.
     */
    public static final int SC_MORE_THAN_MAX_FRIEND_COUNT = 520;

    public static final int SC_CONTACT_EXIST = 521;

    /**
     * 飞信标识
     */
    @ProtoMember(1)
    private String userId;

    /**
     * 否决码
     */
    @ProtoMember(2)
    private int statusCode;

    /**
     * 否决原因
     */
    @ProtoMember(3)
    private String errorReason;

    /**
     * 好友地址
     */
    @ProtoMember(4)
    private String uri;

    /**
     * 显示昵称
     */
    @ProtoMember(5)
    private String localName;

    /**
     * 好友分组信息
     */
    @ProtoMember(6)
    private String buddyLists;

    /**
     * 好友关系状态
     */
    @ProtoMember(7)
    private int relationStatus;

    /**
     * 在线状态
     */
    @ProtoMember(8)
    private String onlineNotify;

    /**
     * 飞信状态
     */
    @ProtoMember(9)
    private int basicServiceStatus;

    /**
     * 好友操作权限
     */
    @ProtoMember(10)
    private String permissionValues;

    /**
     * Lists all ten fields, including statusCode and errorReason, so a refused buddy can be told
     * apart in logs.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("AddBuddyV5BuddyRsp [userId=");
        builder.append(userId);
        builder.append(", statusCode=");
        builder.append(statusCode);
        builder.append(", errorReason=");
        builder.append(errorReason);
        builder.append(", uri=");
        builder.append(uri);
        builder.append(", localName=");
        builder.append(localName);
        builder.append(", buddyLists=");
        builder.append(buddyLists);
        builder.append(", relationStatus=");
        builder.append(relationStatus);
        builder.append(", onlineNotify=");
        builder.append(onlineNotify);
        builder.append(", basicServiceStatus=");
        builder.append(basicServiceStatus);
        builder.append(", permissionValues=");
        builder.append(permissionValues);
        builder.append("]");
        return builder.toString();
    }

    /**
     * 获取 飞信标识
     * 
     * @return 飞信标识
     */
    public String getUserId() {
        return userId;
    }

    /**
     * 设置 飞信标识
     * 
     * @param userId
     *            飞信标识
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * 获取 否决码
     * 
     * @return 否决码
     */
    public int getStatusCode() {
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
     * 获取 否决原因
     * 
     * @return 否决原因
     */
    public String getErrorReason() {
        return errorReason;
    }

    /**
     * 设置 否决原因
     * 
     * @param errorReason
     *            否决原因
     */
    public void setErrorReason(String errorReason) {
        this.errorReason = errorReason;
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
     * 获取 显示昵称
     * 
     * @return 显示昵称
     */
    public String getLocalName() {
        return localName;
    }

    /**
     * 设置 显示昵称
     * 
     * @param localName
     *            显示昵称
     */
    public void setLocalName(String localName) {
        this.localName = localName;
    }

    /**
     * 获取 好友分组信息
     * 
     * @return 好友分组信息
     */
    public String getBuddyLists() {
        return buddyLists;
    }

    /**
     * 设置 好友分组信息
     * 
     * @param buddyLists
     *            好友分组信息
     */
    public void setBuddyLists(String buddyLists) {
        this.buddyLists = buddyLists;
    }

    /**
     * 获取 好友关系状态
     * 
     * @return 好友关系状态
     */
    public int getRelationStatus() {
        return relationStatus;
    }

    /**
     * 设置 好友关系状态
     * 
     * @param relationStatus
     *            好友关系状态
     */
    public void setRelationStatus(int relationStatus) {
        this.relationStatus = relationStatus;
    }

    /**
     * 获取 在线状态
     * 
     * @return 在线状态
     */
    public String getOnlineNotify() {
        return onlineNotify;
    }

    /**
     * 设置 在线状态
     * 
     * @param onlineNotify
     *            在线状态
     */
    public void setOnlineNotify(String onlineNotify) {
        this.onlineNotify = onlineNotify;
    }

    /**
     * 获取 飞信状态
     * 
     * @return 飞信状态
     */
    public int getBasicServiceStatus() {
        return basicServiceStatus;
    }

    /**
     * 设置 飞信状态
     * 
     * @param basicServiceStatus
     *            飞信状态
     */
    public void setBasicServiceStatus(int basicServiceStatus) {
        this.basicServiceStatus = basicServiceStatus;
    }

    /**
     * 获取 好友操作权限
     * 
     * @return 好友操作权限
     */
    public String getPermissionValues() {
        return permissionValues;
    }

    /**
     * 设置 好友操作权限
     * 
     * @param permissionValues
     *            好友操作权限
     */
    public void setPermissionValues(String permissionValues) {
        this.permissionValues = permissionValues;
    }

}
