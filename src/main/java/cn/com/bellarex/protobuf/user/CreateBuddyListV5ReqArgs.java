/*
 * Carries the name for a new contact group as a single string field tagged 1, set and read through
 * one setter and one getter.
 */
package cn.com.bellarex.protobuf.user;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class CreateBuddyListV5ReqArgs extends ProtoEntity {
    /**
     * 新好友列表名
     */
    @ProtoMember(1)
    private String buddyListName;

    /**
     * 设置 新好友列表名
     * 
     * @param buddyListName
     *            新好友列表名
     */
    public void setBuddyListName(String buddyListName) {
        // Stored as given; empty or null names are not rejected here.
        this.buddyListName = buddyListName;
    }

    /**
     * 获取 新好友列表名
     * 
     * @return 新好友列表名
     */
    public String getBuddyListName() {
        return buddyListName;
    }

}
