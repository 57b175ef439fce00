/*
 * Wraps a list of personal-settings entries for an update request, encoded as a repeated member on
 * tag 1. Each entry carries its own groupUri, so one request can change settings in several
 * groups. The class also declares a set of group status-code constants.
 */
package cn.com.bellarex.protobuf.pgroup;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

public class PGUpdatePersonalInfoV5ReqArgs extends ProtoEntity {
    /**
     * 重试成功
     */
    public static final int SC_PG_GROUP_RETRY_SUCCEED = 202;
    /**
     * 敏感词语
     */
    public static final int SC_PG_SENSITIVE_WORDS = 401;

    /**
     * 当前群不可用（临时失败）
     */
    public static final int SC_PG_GROUP_NOT_AVALIABLE = 403;
    /**
     * 当前群不存在（失败）
     */
    public static final int SC_PG_NOT_EXIST = 404;
    /**
     * 当前用户创建或控制的群数量达到/超过上限（失败）
     */
    public static final int SC_PG_PERSONAL_MAX_GROUP_AMOUNT = 409;
    /**
     * 由于群政策当前群冻结（失败）
     */
    public static final int SC_PG_SENIOR_FROZEN = 416;
    /**
     * 申请加入或已是群成员（失败）
     */
    public static final int SC_PG_GROUP_ALREADY_MEMBER = 461;
    /**
     * 群成员达到成员最大值（失败）
     */
    public static final int SC_PG_GROUP_MAXIMUM_MEMBER = 520;
    /**
     *群禁止所有人申请入群（临时失败）
     */
    public static final int SC_PG_GROUP_ALL_FORBIDDEN = 521;
    /**
     *当天超出入群申请次数（失败）
     */
    public static final int SC_PG_GROUP_EXCEED_MAX_APPLICATION = 522;
    /**
     *对方拒绝若被拒绝入群（失败）
     */
    public static final int SC_PG_GROUP_REFUSE_APPLICATION = 523;

    /**
     * Stays null until setPersonalProperties is called, and the setter keeps the caller's list
     * reference, not a copy.
     */
    @ProtoMember(1)
    private List<PGUpdatePersonalInfoReq> personalProperties;

    public List<PGUpdatePersonalInfoReq> getPersonalProperties() {
        return personalProperties;
    }

    public void setPersonalProperties(List<PGUpdatePersonalInfoReq> personalProperties) {
        this.personalProperties = personalProperties;
    }

}
