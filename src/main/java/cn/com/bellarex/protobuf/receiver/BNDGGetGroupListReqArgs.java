/*
 * Carries a version string and a list of URIs as protobuf fields 1 and 2, with a toString for
 * logs. The URI list is stored by reference and is null until set.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

public class BNDGGetGroupListReqArgs extends ProtoEntity {

	@ProtoMember(1)
	private String version;

	@ProtoMember(2)
	private List<String> uriList;

	public List<String> getUriList() {
		return uriList;
	}

	public void setUriList(List<String> uriList) {
		this.uriList = uriList;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * The URI list prints through its own toString, for example as [a, b], or as null when it was
	 * never set.
	 */
	@Override
	public String toString() {
		return "BNDGGetGroupListRspArgs [version=" + version + ", uriList="
				+ uriList + "]";
	}

}
