/*
 * Holds a reply with a status code, a user id, a list of ItemMap entries and a version string,
 * bound to tags 1 to 4 for ProtoEntity serialization. The getters hand back the stored references,
 * so the navInfos list a caller receives is the one held here.
 */
package cn.com.bellarex.protobuf.account;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

/**
 * GetNavInfoV5RspArgs 获取分配结果
 */
public class GetNavInfoV5RspArgs extends ProtoEntity
{

    @Override
    public String toString() {
        // navInfos is printed through the list's own toString, so each ItemMap shows up as its own
        // toString renders it.
        return "GetNavInfoV5RspArgs [statusCode=" + statusCode + ", userId=" + userId + ", navInfos=" + navInfos
                + ", servicesVersion=" + servicesVersion + "]";
    }

    /**返回码 */
    @ProtoMember(1)
    private int statusCode;
    /**用户id */
    @ProtoMember(2)
    private int userId;
    /**分配列表 */
    @ProtoMember(3)
    private List<ItemMap> navInfos;
    /**列表版本号 */
    @ProtoMember(4)
    private String servicesVersion;

    public String getServicesVersion()
    {
        return servicesVersion;
    }

    public void setServicesVersion(String servicesVersion)
    {
        this.servicesVersion = servicesVersion;
    }

    public int getUserId()
    {
        return userId;
    }

    public void setUserId(int userId)
    {
        this.userId = userId;
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    public void setStatusCode(int statusCode)
    {
        this.statusCode = statusCode;
    }

    /**
     * Returns the held list itself, or null when none was set; no empty list is put in its place.
     */
    public List<ItemMap> getNavInfos()
    {
        return navInfos;
    }

    public void setNavInfos(List<ItemMap> navInfos)
    {
        this.navInfos = navInfos;
    }
}
