/*
 * Carries a request to send an image to a group. Tags 1–3 hold routing headers: target group,
 * message id and supported list. Tags 4–7 hold the image name and its thumbnail data. Tags 8–11
 * point to the uploaded file. Every member is a String, so sizes and flags travel as text, and
 * callers must format and parse them. The class only stores values: callers fill it with setters
 * before encoding, and they read it with getters after decoding.
 */
package cn.com.bellarex.protobuf.pgroup;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class PGSendImageReqArgs extends ProtoEntity {

    public static final String PRAGMA_HEADER = "xz4BBcV";

    /**
     * Tag numbers fix each field's place in the encoded form. Renumbering or reusing a tag makes
     * peers that use the old numbers decode the wrong fields.
     */
    @ProtoMember(1)
    private String headTargetGroupUri;

    @ProtoMember(2)
    private String headMessageId;

    @ProtoMember(3)
    private String headSupportList;

    @ProtoMember(4)
    private String imageName;

    /**
     * Kept as a String, not a boolean, so any text is accepted and an unset value is null rather
     * than false.
     */
    @ProtoMember(5)
    private String thumbTrue;

    @ProtoMember(6)
    private String thumbSize;

    @ProtoMember(7)
    private String thumData;

    /**
     * File id, size and URL are all text. A size such as 2048 is sent as the string "2048" and is
     * never checked as a number here.
     */
    @ProtoMember(8)
    private String fileId;

    @ProtoMember(9)
    private String fileSize;

    @ProtoMember(10)
    private String fileUrl;
    /**
     * Tag 11 is the last member; new fields need a tag above 11 so existing numbers keep their
     * meaning.
     */
    @ProtoMember(11)
    private String filePragma;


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
