package cn.com.bellarex.protobuf.multimedia;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * 会话中的数据包全部接收完成后，向服务器确认所有数据包已接收完毕的请求参数类
 */
public class MMFinishDownloadReqArgs extends ProtoEntity{
	/** 会话标识 */
	@ProtoMember(1)
	private String convId;
	
	
	
	/**
	 * @return the convId
	 */
	public String getConvId() {
		// After the last packet arrives, this carries only the conversation id to confirm
		// completion.
		return convId;
	}



	/**
	 * @param convId the convId to set
	 */
	public void setConvId(String convId) {
		this.convId = convId;
	}



	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// The label omits the ReqArgs suffix.
		return "MMFinishDownloadArgs [convId=" + convId + "]";
	}
}
