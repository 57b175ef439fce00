/*
 * Wraps a batch add-contact request: a list of AddBuddyV5BuddyReq entries plus a
 * CertificationReqArgs verification part. buddies is declared second but tagged 1, and
 * verification is tagged 2, so the @ProtoMember numbers, not the source order, give each field its
 * slot.
 */
package cn.com.bellarex.protobuf.user;

import cn.com.bellarex.protobuf.account.CertificationReqArgs;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

/**
 * 添加好友请求
 */
public class AddBuddyV5ReqArgs extends ProtoEntity {

    /**
     * 验证信息
     */
    @ProtoMember(2)
    private CertificationReqArgs verification;

    /**
     * List<Buddy>
     */
    @ProtoMember(1)
    private List<AddBuddyV5BuddyReq> buddies;

    /**
     * 获取 验证信息
     * 
     * @return 验证信息
     */
    public CertificationReqArgs getVerification() {
        return verification;
    }

    /**
     * 设置 验证信息
     * 
     * @param verification
     *            验证信息
     */
    public void setVerification(CertificationReqArgs verification) {
        this.verification = verification;
    }

    /**
     * 获取 List<Buddy>
     * 
     * @return List<Buddy>
     */
    public List<AddBuddyV5BuddyReq> getBuddies() {
        return buddies;
    }

    /**
     * 设置 List<Buddy>
     * 
     * @param buddies
     *            List<Buddy>
     */
    public void setBuddies(List<AddBuddyV5BuddyReq> buddies) {
        // Keeps the caller's list itself, not a copy, so later changes to that list show up here.
        this.buddies = buddies;
    }
}
