package cn.com.bellarex.protobuf.user;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * 寻呼式交友（加好友）
 */
public class ContactRequestV5ReqArgs extends ProtoEntity {
    /**
     * 0：拒绝，1：同意
     */
    @ProtoMember(2)
    private int result;

    /**
     * 本地名
     */
    @ProtoMember(3)
    private String localName;

    /**
     * 好友分组信息
     */
    @ProtoMember(4)
    private String buddyLists;

    /**
     * 1：在线状态显示，0：在线状态隐藏
     */
    @ProtoMember(5)
    private int onlineNotify;

    /**
     * 1：对方可以看到自己的手机号，0：对方不可以看到自己的手机号
     */
    @ProtoMember(6)
    private int exposeMobileNo;

    /**
     * 1：对方可以看到自己的名字，0：对方不可以看到自己的名字
     */
    @ProtoMember(7)
    private int exposeName;

    /**
     * 1：对方可以看到自己的在线状态，0：对方不可以看到自己的在线状态
     */
    @ProtoMember(8)
    private int exposeBasicPresence;

    /**
     * 1：允许对方发短信，0：不允许对方发短信
     */
    @ProtoMember(9)
    private int acceptInstantMessage;

    /**
     * 飞信标识
     */
    @ProtoMember(1)
    private int userId;

    /**
     * 获取 飞信标识
     * 
     * @return 飞信标识
     */
    public int getUserId() {
        // userId is tag 1 even though it is declared last. Here it is an int, which is not the
        // String userId used in AddBuddyV5BuddyRsp.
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
     * 获取 0：拒绝，1：同意
     * 
     * @return 0：拒绝，1：同意
     */
    public int getResult() {
        // An int that is never set stays 0. A request sent without setResult therefore carries 0,
        // which means reject.
        return result;
    }

    /**
     * 设置 0：拒绝，1：同意
     * 
     * @param result
     *            0：拒绝，1：同意
     */
    public void setResult(int result) {
        this.result = result;
    }

    /**
     * 获取 本地名
     * 
     * @return 本地名
     */
    public String getLocalName() {
        return localName;
    }

    /**
     * 设置 本地名
     * 
     * @param localName
     *            本地名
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
     * 获取 1：在线状态显示，0：在线状态隐藏
     * 
     * @return 1：在线状态显示，0：在线状态隐藏
     */
    public int getOnlineNotify() {
        // The 0/1 flags below also default to 0 when not set. That hides presence, hides mobile
        // number and name, and disallows messages unless they are set to 1.
        return onlineNotify;
    }

    /**
     * 设置 1：在线状态显示，0：在线状态隐藏
     * 
     * @param onlineNotify
     *            1：在线状态显示，0：在线状态隐藏
     */
    public void setOnlineNotify(int onlineNotify) {
        this.onlineNotify = onlineNotify;
    }

    /**
     * 获取 1：对方可以看到自己的手机号，0：对方不可以看到自己的手机号
     * 
     * @return 1：对方可以看到自己的手机号，0：对方不可以看到自己的手机号
     */
    public int getExposeMobileNo() {
        return exposeMobileNo;
    }

    /**
     * 设置 1：对方可以看到自己的手机号，0：对方不可以看到自己的手机号
     * 
     * @param exposeMobileNo
     *            1：对方可以看到自己的手机号，0：对方不可以看到自己的手机号
     */
    public void setExposeMobileNo(int exposeMobileNo) {
        this.exposeMobileNo = exposeMobileNo;
    }

    /**
     * 获取 1：对方可以看到自己的名字，0：对方不可以看到自己的名字
     * 
     * @return 1：对方可以看到自己的名字，0：对方不可以看到自己的名字
     */
    public int getExposeName() {
        return exposeName;
    }

    /**
     * 设置 1：对方可以看到自己的名字，0：对方不可以看到自己的名字
     * 
     * @param exposeName
     *            1：对方可以看到自己的名字，0：对方不可以看到自己的名字
     */
    public void setExposeName(int exposeName) {
        this.exposeName = exposeName;
    }

    /**
     * 获取 1：对方可以看到自己的在线状态，0：对方不可以看到自己的在线状态
     * 
     * @return 1：对方可以看到自己的在线状态，0：对方不可以看到自己的在线状态
     */
    public int getExposeBasicPresence() {
        return exposeBasicPresence;
    }

    /**
     * 设置 1：对方可以看到自己的在线状态，0：对方不可以看到自己的在线状态
     * 
     * @param exposeBasicPresence
     *            1：对方可以看到自己的在线状态，0：对方不可以看到自己的在线状态
     */
    public void setExposeBasicPresence(int exposeBasicPresence) {
        this.exposeBasicPresence = exposeBasicPresence;
    }

    /**
     * 获取 1：允许对方发短信，0：不允许对方发短信
     * 
     * @return 1：允许对方发短信，0：不允许对方发短信
     */
    public int getAcceptInstantMessage() {
        // Only 0 and 1 are documented. Nothing here checks the value, so any int is sent as is.
        return acceptInstantMessage;
    }

    /**
     * 设置 1：允许对方发短信，0：不允许对方发短信
     * 
     * @param acceptInstantMessage
     *            1：允许对方发短信，0：不允许对方发短信
     */
    public void setAcceptInstantMessage(int acceptInstantMessage) {
        this.acceptInstantMessage = acceptInstantMessage;
    }

}
