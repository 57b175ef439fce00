/*
 * Carries the entries to add to the blacklist as one list of AddToBlacklistV5BlackedReq, tagged 1.
 */
package cn.com.bellarex.protobuf.user;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

/**
 * 添加黑名单请求
 */
public class AddToBlacklistV5ReqArgs extends ProtoEntity {

    /**
     * 用户黑名单列表
     */
    @ProtoMember(1)
    private List<AddToBlacklistV5BlackedReq> blacklist;

    /**
     * 获取用户黑名单列表
     * 
     * @return 用户黑名单列表
     */
    public List<AddToBlacklistV5BlackedReq> getBlacklist() {
        return blacklist;
    }

    /**
     * 设置用户黑名单列表
     * 
     * @param blacklist
     *            用户黑名单列表
     */
    public void setBlacklist(List<AddToBlacklistV5BlackedReq> blacklist) {
        // Stores the caller's list reference as is; the getter returns that same list, which is
        // null until set.
        this.blacklist = blacklist;
    }

    
}
