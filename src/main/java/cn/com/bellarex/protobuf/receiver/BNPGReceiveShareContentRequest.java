/*
 * Holds a group URI and a nested PGShareContent as a two-field protobuf entity; the getters and
 * setters pass both references through unchanged.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class BNPGReceiveShareContentRequest extends ProtoEntity{
	
	@ProtoMember(1)
	private String fromGroupUri;
	
	@ProtoMember(2)
	private PGShareContent shareContent;

	@Override
	public String toString() {
		// StringBuilder.append prints null for an unset shareContent and otherwise calls its
		// toString, so the output depends on PGShareContent.
		StringBuilder builder = new StringBuilder();
		builder.append("BNPGReceiveShareContentRequest [fromGroupUri=").append(
				fromGroupUri).append(", shareContent=")
				.append(shareContent).append("]");
		return builder.toString();
	}

	public String getFromGroupUri() {
		return fromGroupUri;
	}

	public void setFromGroupUri(String fromGroupUri) {
		this.fromGroupUri = fromGroupUri;
	}

	public PGShareContent getShareContent() {
		return shareContent;
	}

	public void setShareContent(PGShareContent shareContent) {
		this.shareContent = shareContent;
	}

}
