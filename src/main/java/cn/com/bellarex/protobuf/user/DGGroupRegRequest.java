/*
 * Bundles a group attributes string and a group personal attributes string with the list of
 * DGGroupRegGroup entries, and is carried inside DGGroupContent. Its toString walks the list, so
 * nested output reaches each group's uri and version. The list is held by reference through its
 * setter and getter.
 */
package cn.com.bellarex.protobuf.user;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

/**
 * 群信息
 */
public class DGGroupRegRequest extends ProtoEntity {
    /**
     * 群属性
     */
    @ProtoMember(1)
    private String groupAttributes;

    /**
     * 群个人属性
     */
    @ProtoMember(2)
    private String groupPersonalAttributes;

    /**
     * 群列表
     */
    @ProtoMember(3)
    private List<DGGroupRegGroup> groupList;

    /**
     * groupList prints through List.toString, which calls each DGGroupRegGroup.toString: one group
     * gives groupList=[DGGroupRegGroup [uri=g1, groupVersion=3]], an empty list gives [], and an
     * unset one gives null.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("DGGroupRegRequest [groupAttributes=");
        builder.append(groupAttributes);
        builder.append(", groupPersonalAttributes=");
        builder.append(groupPersonalAttributes);
        builder.append(", groupList=");
        builder.append(groupList);
        builder.append("]");

        return builder.toString();
    }

    /**
     * 获取群属性
     * 
     * @return 群属性
     */
    public String getGroupAttributes() {
        return groupAttributes;
    }

    /**
     * 设置群属性
     * 
     * @param groupAttributes
     *            群属性
     */
    public void setGroupAttributes(String groupAttributes) {
        this.groupAttributes = groupAttributes;
    }

    /**
     * 获取群个人属性
     * 
     * @return 群个人属性
     */
    public String getGroupPersonalAttributes() {
        return groupPersonalAttributes;
    }

    /**
     * 设置群个人属性
     * 
     * @param groupPersonalAttributes
     *            群个人属性
     */
    public void setGroupPersonalAttributes(String groupPersonalAttributes) {
        this.groupPersonalAttributes = groupPersonalAttributes;
    }

    /**
     * 获取群列表
     * 
     * @return 群列表
     */
    public List<DGGroupRegGroup> getGroupList() {
        return groupList;
    }

    /**
     * 设置群列表
     * 
     * @param groupList
     *            群列表
     */
    public void setGroupList(List<DGGroupRegGroup> groupList) {
        // Stores the caller's list, so later edits to it change what getGroupList returns and what
        // toString prints.
        this.groupList = groupList;
    }

}
