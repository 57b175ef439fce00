/*
 * Holds the eleven string fields of an image-send body as tags 1 to 11, in the order of the table
 * in the class comment, with a getter and setter for each. A public constant holds a fixed value
 * for a request header, and nothing in this class reads it. There is no toString override, so
 * logging shows only the default Object form.
 */
package cn.com.bellarex.protobuf.group;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
<br>功能:DG_SEND_IMAGE消息ProtoBuffer的请求报文body参数
<br>------------------------------------------------------------------------------
 */

public class DGSendImageReqArgs extends ProtoEntity{

	/**
	 * 
	<pre>
	|1	|string	|head_target_group_uri	|M	|目标分组SIP URI	 
	|2	|string	|head_message_id	    |M	|多媒体消息Id	 
	|3	|string	|head_support_list		|O	|终端支持的媒体格式	 
	|4	|string	|image_name				|M	|图片名;	 
	|5	|string	|thumb_true				|M	|缩略图真假	 
	|6	|string	|thumb_size				|M	|缩略图尺寸	 
	|7	|string	|thum_data				|M	|缩略图数据	 
	|8	|string	|file_id				|M	|文件Id		 
	|9	|string	|file_size				|M	|文件大小	 
	|10	|string	|file_url				|M	|文件下载链接	 
	|11	|string	|file_pragma			|M	|下载文件Key值 (保留字段)
	</pre>
	 */
	
	/** http请求报文头的pragma值 */
	public final static String PRAGMA_HEADER = "xz4BBcV";

	/**
	 * Every member is a String, including sizes and the thumb flag, so numeric values travel as
	 * text and callers convert them.
	 */
	@ProtoMember(1)	private String headTargetGroupUri;
	@ProtoMember(2)	private String headMessageId;
	@ProtoMember(3)	private String headSupportList;
	
	@ProtoMember(4)	private String imageName;
	/**
	 * thumbTrue is text, not a boolean, and whatever string a caller sets is sent unchanged.
	 */
	@ProtoMember(5)	private String thumbTrue;
	@ProtoMember(6)	private String thumbSize;
	
	@ProtoMember(7)	private String thumData;
	@ProtoMember(8)	private String fileId;
	/**
	 * fileSize is a String, so no range or overflow check applies here.
	 */
	@ProtoMember(9)	private String fileSize;
	
	/**
	 * Stored as given, and the class does not check that the URL is well formed.
	 */
	@ProtoMember(10)private String fileUrl;
	@ProtoMember(11)private  String filePragma;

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

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getThumbTrue() {
		return thumbTrue;
	}

	public void setThumbTrue(String thumbTrue) {
		this.thumbTrue = thumbTrue;
	}

	public String getThumbSize() {
		return thumbSize;
	}

	public void setThumbSize(String thumbSize) {
		this.thumbSize = thumbSize;
	}

	public String getThumData() {
		return thumData;
	}

	public void setThumData(String thumData) {
		this.thumData = thumData;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getFilePragma() {
		return filePragma;
	}

	public void setFilePragma(String filePragma) {
		this.filePragma = filePragma;
	}
	
	
	
}
