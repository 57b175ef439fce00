/*
 * Holds the reply to a batch add-contact request: an overall status code, the contact list version
 * after the call, one AddBuddyV5BuddyRsp per requested contact, and a CertificationRspArgs
 * verification part. The per-contact entries carry their own status codes alongside the overall
 * one here; AddBuddyV5BuddyRsp defines constants for some of those codes, such as 404, 406 and
 * 521.
 */
package cn.com.bellarex.protobuf.user;

import cn.com.bellarex.protobuf.account.CertificationRspArgs;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

public class AddBuddyV5RspArgs extends ProtoEntity {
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
     * List<AddBuddyResponse>
     */
    @ProtoMember(3)
    private List<AddBuddyV5BuddyRsp> buddies;

    /**
     * 验证信息
     */
    @ProtoMember(4)
    private CertificationRspArgs verification;

    /**
     * Leaves verification out of the output. The buddies list prints through List.toString, which
     * calls each AddBuddyV5BuddyRsp.toString, giving [AddBuddyV5BuddyRsp [userId=..., ...]]; an
     * unset list prints as null.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("AddBuddyV5RspArgs [statusCode=");
        builder.append(statusCode);
        builder.append(", contactsVersion=");
        builder.append(contactsVersion);
        builder.append(", buddies=");
        builder.append(buddies);
        builder.append("]");
        return builder.toString();
    }

    /**
     * 获取 否决码
     * 
     * @return 否决码
     */
    public int getStatusCode() {
        // 0 until set; this class attaches no meaning to particular codes.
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
     * 设置 List<AddBuddyResponse>
     * 
     * @param buddies
     *            List<AddBuddyResponse>
     */
    public void setBuddies(List<AddBuddyV5BuddyRsp> buddies) {
        // Stores the given list reference without copying; getBuddies hands back that same list.
        this.buddies = buddies;
    }

    /**
     * 获取 List<AddBuddyResponse>
     * 
     * @return List<AddBuddyResponse>
     */
    public List<AddBuddyV5BuddyRsp> getBuddies() {
        return buddies;
    }

    /**
     * 获取 验证信息
     * 
     * @return 验证信息
     */
    public CertificationRspArgs getVerification() {
        return verification;
    }

    /**
     * 设置 验证信息
     * 
     * @param verification
     *            验证信息
     */
    public void setVerification(CertificationRspArgs verification) {
        this.verification = verification;
    }

}
