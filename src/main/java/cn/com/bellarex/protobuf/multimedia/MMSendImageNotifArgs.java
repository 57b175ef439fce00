/*
 * Write-only image description that the caller fills through eight setters and that is serialized
 * as tags 1 to 8. SendOfflineV5ReqArgs carries it at its tag 6, so these tags number only the
 * fields inside this nested entity.
 */
package cn.com.bellarex.protobuf.multimedia;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * Image description sent inside SendOfflineV5ReqArgs; previewImage is Base64.
 */
public class MMSendImageNotifArgs extends ProtoEntity {
	@ProtoMember(1)
	private int userId;
	@ProtoMember(2)
	private String fileName;
	/**
	 * fileSize is a String, so the caller must pass the size already formatted as text.
	 */
	@ProtoMember(3)
	private String fileSize;
	@ProtoMember(4)
	private String actionType;
	@ProtoMember(5)
	private String transmitType;
	@ProtoMember(6)
	private String previewImage;
	@ProtoMember(7)
	private String fileUri;
	@ProtoMember(8)
	private String fileType;

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public void setTransmitType(String transmitType) {
		this.transmitType = transmitType;
	}

	public void setPreviewImage(String previewImage) {
		this.previewImage = previewImage;
	}

	public void setFileUri(String fileUri) {
		this.fileUri = fileUri;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
}
