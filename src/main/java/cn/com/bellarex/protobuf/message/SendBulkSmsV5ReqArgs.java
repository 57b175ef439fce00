/*
 * Request arguments for one content text sent to many user ids; the class is both a ProtoEntity
 * and Serializable.
 */
package cn.com.bellarex.protobuf.message;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 发送群发短信V5请求参数类
 */
public class SendBulkSmsV5ReqArgs extends ProtoEntity implements Serializable{
	/**
	 * Fixed so Java serialization keeps matching stored or streamed instances after the class
	 * changes.
	 */
	private static final long serialVersionUID = 238537149596241441L;
	
	@ProtoMember(1)
	private ArrayList<Integer> targetUserIds;
	
	@ProtoMember(2)
	private String content;
	
	private List<String> targetUserNames;
	
	
	
	@Override
	public String toString() {
		return "SendBulkSmsV5ReqArgs [targetUserIds=" + targetUserIds
				+ ", content=" + content + "]";
	}

	public ArrayList<Integer> getTargetUserIds() {
		return targetUserIds;
	}
	
	public List<String> getTargetUserNames() {
		return targetUserNames;
	}
	public void setTargetUserIds(ArrayList<Integer> targetUserIds) {
		this.targetUserIds = targetUserIds;
	}
	public void setTargetUserNames(List<String> targetUserNames) {
		this.targetUserNames = targetUserNames;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
