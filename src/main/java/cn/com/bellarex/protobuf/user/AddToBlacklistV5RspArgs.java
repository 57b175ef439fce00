/*
 * Holds the reply to a blacklist add: an overall status code, the list version after the change,
 * and the resulting AddToBlacklistV5BlackedRsp entries, each under its own @ProtoMember tag.
 */
package cn.com.bellarex.protobuf.user;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

/**
 * 添加黑名单响应
 */
public class AddToBlacklistV5RspArgs extends ProtoEntity {

    /**
     * 否决码
     */
    @ProtoMember(1)
    private int statusCode;

    /**
     * 更新后的黑名单版本
     */
    @ProtoMember(2)
    private String contactsVersion;

    /**
     * 操作后的黑名单列表
     */
    @ProtoMember(3)
    private List<AddToBlacklistV5BlackedRsp> blackList;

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
        this.statusCode = statusCode;
    }

    /**
     * 获取更新后的黑名单版本
     * 
     * @return 更新后的黑名单版本
     */
    public String getContactsVersion() {
        // Kept as an opaque String; this class neither parses nor compares versions.
        return contactsVersion;
    }

    /**
     * 设置更新后的黑名单版本
     * 
     * @param contactsVersion
     *            更新后的黑名单版本
     */
    public void setContactsVersion(String contactsVersion) {
        this.contactsVersion = contactsVersion;
    }

    /**
     * 获取操作后的黑名单列表
     * 
     * @return 获取操作后的黑名单列表
     */
    public List<AddToBlacklistV5BlackedRsp> getBlackList() {
        // The accessors are spelled getBlackList and setBlackList with a capital L, unlike
        // blacklist in the request class, and callers must use that exact spelling.
        return blackList;
    }

    /**
     * 设置操作后的黑名单列表
     * 
     * @param blackList
     *            设置操作后的黑名单列表
     */
    public void setBlackList(List<AddToBlacklistV5BlackedRsp> blackList) {
        // Keeps the given list without copying.
        this.blackList = blackList;
    }

}
