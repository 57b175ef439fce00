/*
 * Describes one contact to add: an address, a display name, a group string, and several int fields
 * sent along with them, each under a @ProtoMember number. AddBuddyV5ReqArgs carries a list of
 * these, and toString renders all eight fields for logging.
 */
package cn.com.bellarex.protobuf.user;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * 添加好友请求
 */
public class AddBuddyV5BuddyReq extends ProtoEntity {
    /**
     * 好友地址
     */
    @ProtoMember(1)
    private String uri;

    /**
     * 显示昵称
     */
    @ProtoMember(2)
    private String localName;

    /**
     * 好友分组信息
     */
    @ProtoMember(3)
    private String buddyLists;

    /**
     * The int fields from here on have no range checks in this class; any int is stored and kept
     * as given.
     */
    @ProtoMember(4)
    private int onlineNotify;

    @ProtoMember(5)
    private String desc;

    @ProtoMember(6)
    private int exposeMobileNo;

    @ProtoMember(7)
    private int exposeName;

    @ProtoMember(8)
    private int addBuddyPhraseId;

    /**
     * Lists the fields in declaration order, with null for unset strings and 0 for unset ints; for
     * example, a request with only uri set to "u" prints AddBuddyV5BuddyReq [uri=u,
     * localName=null, buddyLists=null, onlineNotify=0, desc=null, exposeMobileNo=0, exposeName=0,
     * addBuddyPhraseId=0].
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("AddBuddyV5BuddyReq [uri=");
        builder.append(uri);
        builder.append(", localName=");
        builder.append(localName);
        builder.append(", buddyLists=");
        builder.append(buddyLists);
        builder.append(", onlineNotify=");
        builder.append(onlineNotify);
        builder.append(", desc=");
        builder.append(desc);
        builder.append(", exposeMobileNo=");
        builder.append(exposeMobileNo);
        builder.append(", exposeName=");
        builder.append(exposeName);
        builder.append(", addBuddyPhraseId=");
        builder.append(addBuddyPhraseId);
        builder.append("]");
        return builder.toString();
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
     * buddyLists is a single String, not a list; whatever text it holds is passed through
     * untouched.
     */
    public String getBuddyLists() {
        return buddyLists;
    }

    public void setBuddyLists(String buddyLists) {
        this.buddyLists = buddyLists;
    }

    public int getOnlineNotify() {
        return onlineNotify;
    }

    public void setOnlineNotify(int onlineNotify) {
        this.onlineNotify = onlineNotify;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getExposeMobileNo() {
        return exposeMobileNo;
    }

    /**
     * Like the other int setters, stores the value unchecked.
     */
    public void setExposeMobileNo(int exposeMobileNo) {
        this.exposeMobileNo = exposeMobileNo;
    }

    public int getExposeName() {
        return exposeName;
    }

    public void setExposeName(int exposeName) {
        this.exposeName = exposeName;
    }

    public int getAddBuddyPhraseId() {
        return addBuddyPhraseId;
    }

    public void setAddBuddyPhraseId(int addBuddyPhraseId) {
        this.addBuddyPhraseId = addBuddyPhraseId;
    }

    
}
