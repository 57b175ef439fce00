/*
 * Carries the outcome of an approval decision as seven numbered fields plus two named result
 * codes. Callers fill it through the setters and read it back through the getters. Nothing is
 * computed or checked, so each value is stored and returned exactly as passed.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class BNPGApproveResultReqArgs extends ProtoEntity {

    @ProtoMember(1)
    private String authorizeGroupUri;

    /**
     * Expected to hold one of the APPROVE_RESULT codes below. As an int it starts at 0, which
     * matches neither code until the setter assigns a value.
     */
    @ProtoMember(2)
    private int authorizeApproveResult;

    @ProtoMember(3)
    private String authorizeApproverUri;

    @ProtoMember(4)
    private String authorizeApproverNickname;

    @ProtoMember(5)
    private String authorizeApplicantUri;

    @ProtoMember(6)
    private String authorizeApplicantNickname;

    @ProtoMember(7)
    private String authorizeApproveNote;

    /**
     * Code 1 marks an accepted request and code 2 a refused one. The getter and setter for the
     * result point to these two values.
     */
    public static final int APPROVE_RESULT_ACCEPT = 1;

    public static final int APPROVE_RESULT_REFUSED = 2;

    public BNPGApproveResultReqArgs() {
    }

    public String getAuthorizeGroupUri() {
        return authorizeGroupUri;
    }

    public void setAuthorizeGroupUri(String authorizeGroupUri) {
        this.authorizeGroupUri = authorizeGroupUri;
    }

    /**
     * @see #APPROVE_RESULT_ACCEPT
     * @see #APPROVE_RESULT_REFUSED
     */
    public int getAuthorizeApproveResult() {
        return authorizeApproveResult;
    }

    /**
     * @see #APPROVE_RESULT_ACCEPT
     * @see #APPROVE_RESULT_REFUSED
     */
    public void setAuthorizeApproveResult(int authorizeApproveResult) {
        this.authorizeApproveResult = authorizeApproveResult;
    }

    public String getAuthorizeApproverUri() {
        return authorizeApproverUri;
    }

    public void setAuthorizeApproverUri(String authorizeApproverUri) {
        this.authorizeApproverUri = authorizeApproverUri;
    }

    public String getAuthorizeApproverNickname() {
        return authorizeApproverNickname;
    }

    public void setAuthorizeApproverNickname(String authorizeApproverNickname) {
        this.authorizeApproverNickname = authorizeApproverNickname;
    }

    public String getAuthorizeApplicantUri() {
        return authorizeApplicantUri;
    }

    public void setAuthorizeApplicantUri(String authorizeApplicantUri) {
        this.authorizeApplicantUri = authorizeApplicantUri;
    }

    public String getAuthorizeApplicantNickname() {
        return authorizeApplicantNickname;
    }

    public void setAuthorizeApplicantNickname(String authorizeApplicantNickname) {
        this.authorizeApplicantNickname = authorizeApplicantNickname;
    }

    public String getAuthorizeApproveNote() {
        return authorizeApproveNote;
    }

    public void setAuthorizeApproveNote(String authorizeApproveNote) {
        this.authorizeApproveNote = authorizeApproveNote;
    }
}
