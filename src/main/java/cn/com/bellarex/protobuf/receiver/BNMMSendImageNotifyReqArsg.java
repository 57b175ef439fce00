/*
 * Read-only image notice decoded from tags 1 to 5: file name, size, type, the download uri and the
 * inline image data.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * Incoming image notice (90103); imgData is Base64 and fileType "unknown"
 * means the image is skipped. The class name is spelled as the command table registers it.
 */
public class BNMMSendImageNotifyReqArsg extends ProtoEntity {
	@ProtoMember(1)
	private String fileName;
	/**
	 * fileSize is text, so callers parse it themselves if they need a number.
	 */
	@ProtoMember(2)
	private String fileSize;
	@ProtoMember(3)
	private String fileType;
	@ProtoMember(4)
	private String downloadUri;
	@ProtoMember(5)
	private String imgData;

	public String getFileName() {
		return fileName;
	}

	public String getFileSize() {
		return fileSize;
	}

	public String getFileType() {
		return fileType;
	}

	public String getDownloadUri() {
		return downloadUri;
	}

	public String getImgData() {
		return imgData;
	}
}
