/*
 * Pairs a DGGroupRegRequest, which holds group attribute strings and a list of groups, with the
 * version string of the group list. toString nests the request's own output, so one call logs the
 * whole tree.
 */
package cn.com.bellarex.protobuf.user;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * 群组内容列表
 */
public class DGGroupContent extends ProtoEntity {
    /**
     * 群信息
     */
    @ProtoMember(1)
    private DGGroupRegRequest dgGroupReg;

    /**
     * 群列表版本
     */
    @ProtoMember(2)
    private String dgListVersion;

    /**
     * A fresh object prints as DGGroupContent [dgGroupReg=null, dgListVersion=null]; once
     * dgGroupReg is set, its DGGroupRegRequest.toString text appears in place of null.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("DGGroupContent [dgGroupReg=");
        builder.append(dgGroupReg);
        builder.append(", dgListVersion=");
        builder.append(dgListVersion);
        builder.append("]");

        return builder.toString();
    }

    /**
     * 获取群列表版本
     * 
     * @return 群列表版本
     */
    public String getDgListVersion() {
        return dgListVersion;
    }

    /**
     * 设置群列表版本
     * 
     * @param dgListVersion
     *            群列表版本
     */
    public void setDgListVersion(String dgListVersion) {
        this.dgListVersion = dgListVersion;
    }

    /**
     * 获取群信息
     * 
     * @return 群信息
     */
    public DGGroupRegRequest getDgGroupReg() {
        return dgGroupReg;
    }

    /**
     * 设置群信息
     * 
     * @param dgGroupReg
     *            群信息
     */
    public void setDgGroupReg(DGGroupRegRequest dgGroupReg) {
        this.dgGroupReg = dgGroupReg;
    }

}
