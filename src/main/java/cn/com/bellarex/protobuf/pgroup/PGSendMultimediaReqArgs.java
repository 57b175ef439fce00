/*
 * Carries a request to send a shared multimedia file to a group. The same three head fields as the
 * image request come first. The file description is nested as a PGShareMultimediaFile entity under
 * tag 4, and tag 5 holds optional text content. Callers fill it through setters before encoding.
 */
package cn.com.bellarex.protobuf.pgroup;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class PGSendMultimediaReqArgs extends ProtoEntity {

    @ProtoMember(1)
    private String headTargetGroupUri;

    @ProtoMember(2)
    private String headMessageId;

    @ProtoMember(3)
    private String headSupportList;

    /**
     * The nested entity is encoded as an embedded message under tag 4; it stays null until
     * setShareMultimediaFile is called.
     */
    @ProtoMember(4)
    private PGShareMultimediaFile shareMultimediaFile;

    @ProtoMember(5)
    private String content;

    /**
     * Prints the head fields and then the nested file through its own toString, or "null" if it is
     * unset; content is not included.
     */
    @Override
    public String toString() {
        return "PGSendMultimediaReqArgs [headTargetGroupUri=" + headTargetGroupUri + ", headMessageId=" + headMessageId
                + ", headSupportList=" + headSupportList + "shareMultimediaFile" + shareMultimediaFile +"]";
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

    public PGShareMultimediaFile getShareMultimediaFile() {
        return shareMultimediaFile;
    }

    public void setShareMultimediaFile(PGShareMultimediaFile shareMultimediaFile) {
        this.shareMultimediaFile = shareMultimediaFile;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
