/*
 * Holds an invitation to join a batch group-address-book group as a ProtoEntity record. It carries
 * a state code, the group's uri and name, the current and maximum member counts, and the inviter's
 * uri and nickname, tagged with @ProtoMember numbers 1 to 7. The getters and setters only read and
 * write the fields and check nothing. toString puts all seven values on one line for logging.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * 批量群通讯录，邀请用户加入群组
 */
public class BNDGInviteJoinGroupReqArgs extends ProtoEntity {
	/**
	 * The int state code starts at 0 until it is set, so an unset code and a real code of 0 look
	 * the same.
	 */
	@ProtoMember(1)
	private int inviteStateCode;
	
	@ProtoMember(2)
	private String inviteGroupUri;
	
	@ProtoMember(3)
	private String inviteGroupName;
	
	/**
	 * Member counts are kept as text, not numbers. A caller that compares the current count with
	 * the limit, say "12" against "50", must parse both first, and a null or non-numeric value
	 * reaches it unchanged.
	 */
	@ProtoMember(4)
	//群目前人数
	private String inviteGroupCurrentMemberCount;
	
	@ProtoMember(5)
	//群最多人数限制 
	private String inviteGroupLimitMemberCount;
	
	@ProtoMember(6)
	//邀请人
	private String inviteInviterUri;
	
	@ProtoMember(7)
	//邀请人昵称
	private String inviteInviterNickname;
	
	
	
	@Override
    public String toString() {
        // The string is built by plain concatenation, so any unset field prints as "null".
        return "BNDGInviteJoinGroup [" +
                "inviteStateCode=" + inviteStateCode +
        		", inviteGroupUri=" + inviteGroupUri +
                ", inviteGroupName=" + inviteGroupName +
                ", inviteGroupCurrentMemberCount=" + inviteGroupCurrentMemberCount +
                ", inviteGroupLimitMemberCount=" + inviteGroupLimitMemberCount +
                ", inviteInviterUri=" + inviteInviterUri +
                ", inviteInviterNickname=" + inviteInviterNickname +
                "]";
    }
	
	
	public int getInviteStateCode() {
		return inviteStateCode;
	}
	
	public void setInviteStateCode(int inviteStateCode) {
		this.inviteStateCode = inviteStateCode;
	}
	
	
	public String getInviteGroupUri() {
		return inviteGroupUri;
	}
	
	public void setInviteGroupUri(String inviteGroupUri) {
		this.inviteGroupUri = inviteGroupUri;
	}
	
	public String getInviteGroupName() {
		return inviteGroupName;
	}
	
	public void setInviteGroupName(String inviteGroupName) {
		this.inviteGroupName = inviteGroupName;
	}
	
	
	public String getInviteGroupCurrentMemberCount() {
		return inviteGroupCurrentMemberCount;
	}
	
	public void setInviteGroupCurrentMemberCount(String inviteGroupCurrentMemberCount) {
		this.inviteGroupCurrentMemberCount = inviteGroupCurrentMemberCount;
	}
	
	
	public String getInviteGroupLimitMemberCount() {
		return inviteGroupLimitMemberCount;
	}
	
	public void setInviteGroupLimitMemberCount(String inviteGroupLimitMemberCount) {
		this.inviteGroupLimitMemberCount = inviteGroupLimitMemberCount;
	}
	
	
	public String getInviteInviterUri() {
		return inviteInviterUri;
	}
	
	public void setInviteInviterUri(String inviteInviterUri) {
		this.inviteInviterUri = inviteInviterUri;
	}
	
	
	public String getInviteInviterNickname() {
		return inviteInviterNickname;
	}
	
	public void setInviteInviterNickname(String inviteInviterNickname) {
		this.inviteInviterNickname = inviteInviterNickname;
	}
	
}
