package cn.com.bellarex.protobuf.multimedia;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.Arrays;

/**
 * 多媒体获取数据返回值类
 */
public class MMRequireDataRspArgs extends ProtoEntity{
	/** 状态码 */
	@ProtoMember(1)
	private int statusCode;
	
	/** 包内容 */
	@ProtoMember(2)
	private byte[] content;
	
	/** 数据包号 */
	@ProtoMember(3)
	private int pkgIdx;
	
	/** 会话标识 */
	@ProtoMember(4)
	private String convId;

	/**
	 * @return the statusCode
	 */
	public int getStatusCode() {
		// This response carries raw packet bytes for one pkgIdx.
		return statusCode;
	}

	/**
	 * @param statusCode the statusCode to set
	 */
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * @return the content
	 */
	public byte[] getContent() {
		// The array is returned without copying, so changes affect this object.
		return content;
	}

	/**
	 * @param content the content to set
	 */
	public void setContent(byte[] content) {
		this.content = content;
	}

	/**
	 * @return the pkgIdx
	 */
	public int getPkgIdx() {
		return pkgIdx;
	}

	/**
	 * @param pkgIdx the pkgIdx to set
	 */
	public void setPkgIdx(int pkgIdx) {
		this.pkgIdx = pkgIdx;
	}

	/**
	 * @return the convId
	 */
	public String getConvId() {
		return convId;
	}

	/**
	 * @param convId the convId to set
	 */
	public void setConvId(String convId) {
		this.convId = convId;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Arrays.toString prints every byte, so logging a large packet gives very long output. It
		// prints "null" when no content is present.
		return "MMRequireDataResult [statusCode=" + statusCode + ", content="
				+ Arrays.toString(content) + ", pkgIdx=" + pkgIdx + ", convId="
				+ convId + "]";
	}
}
