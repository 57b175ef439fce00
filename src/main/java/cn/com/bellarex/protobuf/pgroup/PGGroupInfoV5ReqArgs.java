/*
 * Group info request naming a group uri, an attributes string and an attributes version, all
 * strings at protobuf numbers 1 to 3. The fields are stored unchecked, and any left unset stay
 * null.
 */
package cn.com.bellarex.protobuf.pgroup;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class PGGroupInfoV5ReqArgs extends ProtoEntity {

	@ProtoMember(1)
	private String attributes;
	@ProtoMember(2)
	private String uri;
	@ProtoMember(3)
	private String attributesVersion;

	public String getAttributes() {
		return attributes;
	}

	public void setAttributes(String attributes) {
		this.attributes = attributes;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getAttributesVersion() {
		return attributesVersion;
	}

	public void setAttributesVersion(String attributesVersion) {
		this.attributesVersion = attributesVersion;
	}

}
