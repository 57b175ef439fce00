/*
 * Carries a request to send a short message: the recipient's URI on tag 1 and the text on tag 2.
 */
package cn.com.bellarex.protobuf.pgroup;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class PGSendSmsV5ReqArgs extends ProtoEntity {
    @ProtoMember(1)
    private String targetUri;

    @ProtoMember(2)
    private String content;

    /**
     * Prints content in full, so logging this object writes the whole message text.
     */
    @Override
    public String toString() {
        return "PGSendSmsV5ReqArgs [targetUri=" + targetUri + ", content=" + content + "]";
    }

    public String getTargetUri() {
        return targetUri;
    }

    public void setTargetUri(String targetUri) {
        this.targetUri = targetUri;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

}
