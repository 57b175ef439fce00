/*
 * Write-only search request: the caller sets resultAttributes, sid, keywords and pageSize, which
 * are serialized as tags 1 to 4.
 */
package cn.com.bellarex.protobuf.pgroup;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * Searches groups (40123).
 */
public class PGSearchGroupV5ReqArgs extends ProtoEntity {
	@ProtoMember(1)
	private String resultAttributes;
	@ProtoMember(2)
	private String sid;
	@ProtoMember(3)
	private String keywords;
	/**
	 * pageSize is a plain int with no initializer, so it holds 0 unless setPageSize is called.
	 */
	@ProtoMember(4)
	private int pageSize;

	public void setResultAttributes(String resultAttributes) {
		this.resultAttributes = resultAttributes;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
