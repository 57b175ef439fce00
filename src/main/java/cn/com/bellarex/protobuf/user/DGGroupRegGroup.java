/*
 * Identifies one group by its uri and carries that group's version string. DGGroupRegRequest holds
 * a list of these, and toString gives a short line for logs.
 */
package cn.com.bellarex.protobuf.user;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * 具体群信息
 */
public class DGGroupRegGroup extends ProtoEntity {
    /**
     * 群标识
     */
    @ProtoMember(1)
    private String uri;

    /**
     * 群版本
     */
    @ProtoMember(2)
    private String groupVersion;

    /**
     * For uri "g1" and groupVersion "3" this yields DGGroupRegGroup [uri=g1, groupVersion=3];
     * unset fields print as null.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("DGGroupRegGroup [uri=");
        builder.append(uri);
        builder.append(", groupVersion=");
        builder.append(groupVersion);
        builder.append("]");

        return builder.toString();
    }

    /**
     * 获取群标识
     * 
     * @return 群标识
     */
    public String getUri() {
        return uri;
    }

    /**
     * 设置群标识
     * 
     * @param uri
     *            群标识
     */
    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * 获取群版本
     * 
     * @return 群版本
     */
    public String getGroupVersion() {
        return groupVersion;
    }

    /**
     * 设置群版本
     * 
     * @param groupVersion
     *            群版本
     */
    public void setGroupVersion(String groupVersion) {
        // Both values are plain strings passed through unchanged, and no format is checked.
        this.groupVersion = groupVersion;
    }

}
