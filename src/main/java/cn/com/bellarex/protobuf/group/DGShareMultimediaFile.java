/*
 * Holds the description of one shared multimedia file as nine text fields that the ProtoEntity
 * base class maps by their @ProtoMember tag numbers 1 to 9. Every value, including size, duration,
 * bitrate and result, is kept as a String, so callers parse or format any numbers themselves. Each
 * getter and setter only reads or writes its own field with no checks, and a field never set stays
 * null.
 */
package cn.com.bellarex.protobuf.group;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class DGShareMultimediaFile extends ProtoEntity{
	
	
	/**
	 * Tag numbers identify fields in the encoded form; keep them unique and unchanged so sender
	 * and receiver agree on the layout.
	 */
	@ProtoMember(1)
	private  String fileName;
	
	@ProtoMember(2)
	private String fileId;
	
	@ProtoMember(3)
	private String fileSize;
	
	@ProtoMember(4)
	private String fileUrl;
	
	@ProtoMember(5)
	private String fileTime;
	
	@ProtoMember(6)
	private String fileBitrate;
	
	@ProtoMember(7)
	private String fileResult;
	
	@ProtoMember(8)
	private String fileReason;
	
	@ProtoMember(9)
	private String filePragma;
	
	@Override
	public String toString() {
		// Joins the fields in declaration order; a null field prints as the text null.
		return "DGShareMultimediaFile [fileName=" + fileName + ", fileId=" + fileId
						+ ", fileSize=" + fileSize + ", fileUrl=" + fileUrl
						+ ", fileTime=" + fileTime + ", fileBitrate="
						+ fileBitrate + ", fileResult=" + fileResult + ", filePragma=" + filePragma + "]";
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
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

	public String getFileTime() {
		return fileTime;
	}

	public void setFileTime(String fileTime) {
		this.fileTime = fileTime;
	}

	public String getFileBitrate() {
		return fileBitrate;
	}

	public void setFileBitrate(String fileBitrate) {
		this.fileBitrate = fileBitrate;
	}

	public String getFileResult() {
		return fileResult;
	}

	public void setFileResult(String fileResult) {
		this.fileResult = fileResult;
	}

	public String getFileReason() {
		return fileReason;
	}

	public void setFileReason(String fileReason) {
		this.fileReason = fileReason;
	}

	public String getFilePragma() {
		return filePragma;
	}

	public void setFilePragma(String filePragma) {
		this.filePragma = filePragma;
	}
	
	

}
