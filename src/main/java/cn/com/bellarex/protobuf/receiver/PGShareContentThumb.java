/*
 * Image decoded from tags 1 to 3 with the same layout as DGShareContentThumb; callers read it
 * through the getters.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * Image part of PGShareContent; data is Base64, thumb is "false" for the full image.
 */
public class PGShareContentThumb extends ProtoEntity {
	@ProtoMember(1)
	private String filename;
	@ProtoMember(2)
	private String data;
	@ProtoMember(3)
	private String thumb;

	public String getFilename() {
		return filename;
	}

	/**
	 * filename is the only field with a setter, so it can be renamed after decoding while data and
	 * thumb keep their decoded values.
	 */
	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getData() {
		return data;
	}

	public String getThumb() {
		return thumb;
	}
}
