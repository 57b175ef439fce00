package cn.com.bellarex.protobuf.pgroup;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class PGShareMultimediaFile extends ProtoEntity {

    /**
     * Tags 1–9 are numbered within this entity only; they don't clash with the enclosing request's
     * tags.
     */
    @ProtoMember(1)
    private String fileName;

    @ProtoMember(2)
    private String fileId;

    /**
     * Size is text; a value such as "1048576" is passed through unparsed.
     */
    @ProtoMember(3)
    private String fileSize;

    @ProtoMember(4)
    private String fileUrl;

    /**
     * Time and bitrate are also strings, so any unit or format is set by the sender and not
     * checked here.
     */
    @ProtoMember(5)
    private String fileTime;

    @ProtoMember(6)
    private String fileBitrate;

    /**
     * Result and reason are independent strings; setting one does not clear or require the other.
     */
    @ProtoMember(7)
    private String fileResult;

    @ProtoMember(8)
    private String fileReason;
    /**
     * The last tag in use is 9; a new field needs tag 10 or higher.
     */
    @ProtoMember(9)
    private String filePragma;

    /**
     * Lists every field except fileReason, in declaration order, with filePragma last.
     */
    @Override
    public String toString() {
        return "PGShareMultimediaFile [fileName=" + fileName + ", fileId=" + fileId + ", fileSize=" + fileSize
                + ", fileUrl=" + fileUrl + ", fileTime=" + fileTime + ", fileBitrate=" + fileBitrate
                + ", fileResult=" + fileResult +  "filePragma" + filePragma +  "]";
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
