/*
 * File entry with the url, file name and size at tags 1 to 3, all strings, so filesize arrives as
 * text and must be parsed before any arithmetic.
 */
package cn.com.bellarex.protobuf.group;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * File part of DGShareContent.
 */
public class DGShareContentFile extends ProtoEntity {
	@ProtoMember(1)
	private String url;
	@ProtoMember(2)
	private String filename;
	@ProtoMember(3)
	private String filesize;

	public String getUrl() {
		return url;
	}

	public String getFilename() {
		return filename;
	}

	public String getFilesize() {
		return filesize;
	}
}
