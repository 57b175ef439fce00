package cn.com.bellarex.protobuf.group;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * Tag 4 nests a DGShareMultimediaFile, whose fields are listed in the comment below.
 */
public class DGSendMultimediaReqArgs extends ProtoEntity {

	/**
	 * 名称,编号,类型,是否必须,说明	 
	<pre>
	|1	|string	|head_target_group_uri	|M	|目标分组SIP URI		
	|2	|string	|head_message_id	    |M	|多媒体消息Id		
	|3	|string	|head_support_list  	|O	|终端支持的媒体格式		
	|4	|complexType	|share_multimedia	|M	|共享文件属性	<share-multimedia ...
	|5	|string	|content	            |O	|文字信息 		
	</pre>
	 **/
//	共享文件属性共享文件属性 	
//	1	string	name	M	文件名	
//	2	integer	size	M	文件大小	
//	3	string	file_id	M	文件ID	
//	4	string	file_url	M	文件URL	
//	5	string	file_pragma	M	文件pragma(保留字段)	
//	6	Select	thumb_true	M	Thumb存在标识	(0|1)
//	7	complexType	file_thumb	M	缩略图属性	<file_thumb ...

	@ProtoMember(1)	private String headTargetGroupUri; //## 目标分组SIP URI
	@ProtoMember(2) private String headMessageId; //## 多媒体消息Id
	@ProtoMember(3) private String headSupportList;
	@ProtoMember(4)	private DGShareMultimediaFile shareMultimediaFile;
	@ProtoMember(5) private String content;
	/**
	 * Content is left out of this output, and the shareMultimediaFile label has no leading comma
	 * or equals sign.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("DGSendMultimediaReqArgs [headTargetGroupUri=")
				.append(headTargetGroupUri)
				.append(", headMessageId=")
				.append(headMessageId)
				.append(", headSupportList=")
				.append(headSupportList)
				.append("shareMultimediaFile")
				.append(shareMultimediaFile)
				.append("]");
		return builder.toString();
	}
	public String getHeadTargetGroupUri() {
		return headTargetGroupUri;
	}
	public void setHeadTargetGroupUri(String headTargetGroupUri) {
		this.headTargetGroupUri = headTargetGroupUri;
	}
	public String getHeadMessageId() {
		return headMessageId;
	}
	public void setHeadMessageId(String headMessageId) {
		this.headMessageId = headMessageId;
	}
	public String getHeadSupportList() {
		return headSupportList;
	}
	public void setHeadSupportList(String headSupportList) {
		this.headSupportList = headSupportList;
	}
	public DGShareMultimediaFile getShareMultimediaFile() {
		return shareMultimediaFile;
	}
	public void setShareMultimediaFile(DGShareMultimediaFile shareMultimediaFile) {
		this.shareMultimediaFile = shareMultimediaFile;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	
}
