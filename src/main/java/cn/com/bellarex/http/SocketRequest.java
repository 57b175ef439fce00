/*
 * Holds one outgoing request: its command code, message id, payload, timeout, first send time and
 * the callback for its response. The command is either derived from the payload through
 * ClientInfoMap or passed in directly.
 */
package cn.com.bellarex.http;

import cn.com.bellarex.protobuf.ClientInfoMap;

public class SocketRequest<ReqArgs, RspArgs> {

    private int cmd;

    private short msgId;

    /**
     * Stays 0 until markSendTime records the first send.
     */
    private long makeSendTime;

    private long timeout;
    
    private boolean isEncrypted;

    private ReqArgs reqArgs;

    private final NetworkManager.ResultCallback<RspArgs> onSocketResponse;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("SocketRequest [");
        builder.append("cmd=").append(cmd);
        builder.append(", msgId=").append(msgId);
        builder.append(", makeSendTime=").append(makeSendTime);
        builder.append(", timeout=").append(timeout);
        builder.append(", upTime = ").append(getUpTime());
        builder.append(", isEncrypted=").append(isEncrypted);
        builder.append(", reqArgs =").append(reqArgs);
        builder.append(", onSocketResponse=").append(onSocketResponse);
        builder.append("]");
        return builder.toString();
    }

    /**
     * With a null payload, cmd keeps its default of 0.
     */
    public SocketRequest(final ReqArgs reqArgs, final NetworkManager.ResultCallback<RspArgs> onSocketResponse) {
        this.reqArgs = reqArgs;
        if(this.reqArgs != null) {
            this.cmd = ClientInfoMap.getCmdFromProtoEntity(reqArgs);
        }
        this.onSocketResponse = onSocketResponse;
    }
    
    /**
     * Leaves reqArgs null, so getReqArgs returns null for requests built this way.
     */
    public SocketRequest(final int cmd, final NetworkManager.ResultCallback<RspArgs> onSocketResponse) {
        this.cmd = cmd;
        this.onSocketResponse = onSocketResponse;
    }

    public int getCmd() {
        return cmd;
    }

    public void setMsgId(short msgId) {
        this.msgId = msgId;
    }
    
    public short getMsgId() {
        return msgId;
    }
    
    public ReqArgs getReqArgs() {
        return reqArgs;
    }
    
    public boolean isEncrypted() {
        return isEncrypted;
    }

    public NetworkManager.ResultCallback<RspArgs> getOnSocketResponse() {
        return onSocketResponse;
    }
    
    public long getTimeout() {
    	return timeout;
    }
    
    public void setTimeout(long timeout) {
    	this.timeout = timeout;
    }
    
    /**
     * Milliseconds since the first markSendTime, or 0 if it was never marked. For example, marked
     * at 1000 and read at 1250, it gives 250.
     */
    public long getUpTime() {
        return makeSendTime == 0 ? 0 : System.currentTimeMillis() - makeSendTime;
    }
    
    public void markSendTime() {
        // Only the first call records the time, so later calls do not reset the elapsed time.
        if(makeSendTime <= 0) {
            makeSendTime = System.currentTimeMillis();
        }
    }

    /**
     * Two requests with the same msgId are equal whatever their cmd or payload, so list lookups
     * such as remove or indexOf match by message id alone.
     */
    @Override
    public boolean equals(Object o) {
        return (o instanceof SocketRequest) && ((SocketRequest) o).getMsgId() == msgId;
    }

}
