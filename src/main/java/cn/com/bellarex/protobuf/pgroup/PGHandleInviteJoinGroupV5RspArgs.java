/*
 * Holds the reply to an invitee's accept-or-reject decision on joining a group: a numeric status,
 * the group's URI and the action taken. ProtoEntity and the @ProtoMember tag numbers let the
 * serializer encode and decode it.
 */
package cn.com.bellarex.protobuf.pgroup;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * 同意或拒绝请求对像方加入群组的请求响应信息
 */
public class PGHandleInviteJoinGroupV5RspArgs extends ProtoEntity {

    /**
     * 状态码
     */
    @ProtoMember(1)
    private int statusCode;
    /**
     * 群的标识
     */
    @ProtoMember(2)
    private String groupUri;
    /**
     * 被邀请方处理受邀请动作：
     * accept同意
     * reject拒绝
     */
    @ProtoMember(3)
    private String action;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getGroupUri() {
        return groupUri;
    }

    public void setGroupUri(String groupUri) {
        this.groupUri = groupUri;
    }

    public String getAction() {
        return action;
    }

    /**
     * Stores any string as given; the field comment names accept and reject, but nothing here
     * limits action to those two values.
     */
    public void setAction(String action) {
        this.action = action;
    }

}
