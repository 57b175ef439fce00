/*
 * Read-only file reference decoded from tags 1 to 3: url, filename and filesize, where filesize is
 * text rather than a number.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * File part of PGShareContent.
 */
public class PGShareContentFile extends ProtoEntity {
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
