/*
 * Holds one entry of a share list: an action string plus a thumbnail part and a file part, each
 * under its own @ProtoMember number. Callers fill it through the setters and read it through the
 * getters. toString gives a one-line dump for logs.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * 分享列表列表项
 */
public class PGShareContent extends ProtoEntity {
    /**
     * 动作
     */
    @ProtoMember(1)
    private String action;

    /**
     * 缩略图内容
     */
    @ProtoMember(2)
    private PGShareContentThumb thumb;

    /**
     * 聚合格式
     */
    @ProtoMember(3)
    private PGShareContentFile file;

    /**
     * Appends each part through String.valueOf, so the nested parts print through their own
     * toString and unset parts print as null; for example, a fresh object gives PGShareContent
     * [action=null, thumb=null, file=null].
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("PGShareContent [action=");
        builder.append(action);
        builder.append(", thumb=");
        builder.append(thumb);
        builder.append(", file=");
        builder.append(file);
        builder.append("]");

        return builder.toString();
    }

    /**
     * 获取动作
     * 
     * @return 动作类型
     */
    public String getAction() {
        return action;
    }

    /**
     * 设置动作
     * 
     * @param action
     *            动作类型
     */
    public void setAction(String action) {
        this.action = action;
    }

    /**
     * 获取缩略图内容
     * 
     * @return 缩略图内容
     */
    public PGShareContentThumb getThumb() {
        return thumb;
    }

    /**
     * 设置缩略图内容
     * 
     * @param thumb
     *            缩略图内容
     */
    public void setThumb(PGShareContentThumb thumb) {
        this.thumb = thumb;
    }

    /**
     * 获取聚合文本
     * 
     * @return 聚合文本
     */
    public PGShareContentFile getFile() {
        return file;
    }

    /**
     * 设置聚合文本
     * 
     * @param file
     *            聚合文本
     */
    public void setFile(PGShareContentFile file) {
        this.file = file;
    }

}
