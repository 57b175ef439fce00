/*
 * Describes one protocol message: its command number, sender, user id, client type and version,
 * optional option bytes, protobuf body, and flags for encryption and reply. A format byte fixed at
 * construction records whether a reply is expected. getSeq hands out per-object sequence numbers
 * under a lock, and ProtocolInferface.wrapper calls it on every serialization. setMsgId lets a
 * parsed message carry the number it arrived with.
 */
package cn.com.bellarex.protobuf;

import com.feinno.serialization.protobuf.ProtoEntity;

import java.util.HashSet;

public class PBObject {
    /**
     * 表示请求由请求方发出
     */
    public final static byte FROM_CLIENT = 0x01;

    /**
     * 表示请求由相应方发出
     */
    public final static byte FROM_SERVER = 0x02;

    /**
     * A zero-length array used only as the monitor for getSeq.
     */
    private final byte[] lock = new byte[0];
    /**
     * Sequence numbers issued since the last wrap-around; getSeq skips any value already in this
     * set.
     */
    final private HashSet<Short> seqSet = new HashSet<Short>();
    private byte[] option;

    private ProtoEntity entity;

    private int cmd;
    private int userId;
    private String clientType;
    private String clientVersion;
    private short currentSeq = 0;

    private byte from = FROM_CLIENT;

    private boolean isEncrypted = false;

    private int packageSize;

    public PBObject(byte from, boolean needRspNotify, String clientType, String clientVersion) {
        this.from = from;
        // 0x00 means the sender wants a reply and 0x80 means it does not; isRequest tests the high
        // bit.
        this.format = (byte) (needRspNotify ? 0x0 : 0x80);
        this.clientType = clientType;
        this.clientVersion = clientVersion;
    }

    public PBObject(int cmd, byte from, boolean needRspNotify) {
        this.cmd = cmd;
        this.from = from;
        this.format = (byte) (needRspNotify ? 0x0 : 0x80);

    }

    public PBObject(int cmd, byte from, boolean needRspNotify, int userId, String clientType,
            String clientVersion) {
        this.cmd = cmd;
        this.from = from;
        this.format = (byte) (needRspNotify ? 0x0 : 0x80);
        this.userId = userId;
        this.clientType = clientType;
        this.clientVersion = clientVersion;
    }

    public byte[] getOption() {
        return option;
    }

    public void setOption(byte[] option) {
        this.option = option;
    }

    public short getMsgId() {
        return currentSeq;
    }

    public void setMsgId(short msgId) {
        this.currentSeq = msgId;
    }

    public int getCMD() {
        return cmd;
    }

    public void setCMD(int cmd) {
        this.cmd = cmd;
    }

    public int getUserId() {
        return this.userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    // 用户判断是否需要回复
    public boolean isRequest() {
        if ((format & (byte) 0x80) == 0) {
            return true;
        }

        return false;
    }

    public boolean needEncrypte() {
        return isEncrypted;
    }

    public void setEncrypte(boolean isEncrypte) {
        this.isEncrypted = isEncrypte;
    }

    private final byte format;

    public byte getFrom() {
        return from;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public ProtoEntity getEntity() {
        return entity;
    }

    public void setEntity(ProtoEntity entity) {
        this.entity = entity;
    }

    /**
     * 递增当前序号并返回未使用过的序号，超过32767后从1重新开始
     * 
     * @return 序号
     */
    public short getSeq() throws Exception {
        // The post-increment compares the old value, so issued numbers run from 1 to 32767; for
        // example, currentSeq 0 becomes 1 and 1 is returned. A value is skipped only if it is
        // already in seqSet, which can happen after setMsgId moves the counter back.
        synchronized (lock) {
            if (currentSeq == Short.MAX_VALUE) {
                currentSeq = 0;
                seqSet.clear();
            }
            while (currentSeq++ < Short.MAX_VALUE) {
                if (!seqSet.contains(currentSeq)) {
                    seqSet.add(currentSeq);
                    return currentSeq;
                }
            }
        }

        // Reached only when the loop passes 32767 without finding an unused number.
        throw new Exception("There is no enough SEQ now");
    }

    public int getPackageSize() {
        return packageSize;
    }

    public void setPackageSize(int value){
        packageSize = value;
    }
}
