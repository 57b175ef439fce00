/*
 * Carries a multimedia file received in a batch group. It holds the originating group uri and a
 * DGShareMultimediaFile, tagged @ProtoMember 1 and 2, with plain accessors and a toString for
 * logging.
 */
package cn.com.bellarex.protobuf.receiver;

import cn.com.bellarex.protobuf.group.DGShareMultimediaFile;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * 批量群收到多媒体
 */
public class BNDGReceiveShareMultimediaRequest extends ProtoEntity {
	@ProtoMember(1)
	private String fromGroupUri;
	
	@ProtoMember(2)
	private DGShareMultimediaFile shareMultimediaFile;
	
	@Override
	public String toString() {
		// The nested file is printed through its own toString, and as "null" when it has not been
		// set.
		return "PGReceiveShareMultimediaReqArgs [fromGroupUri=" + fromGroupUri
				+ ", shareMultimediaFile=" + shareMultimediaFile + "]";
	}

	public String getFromGroupUri() {
		return fromGroupUri;
	}

	public void setFromGroupUri(String fromGroupUri) {
		this.fromGroupUri = fromGroupUri;
	}

	public DGShareMultimediaFile getShareMultimediaFile() {
		return shareMultimediaFile;
	}

	public void setShareMultimediaFile(DGShareMultimediaFile shareMultimediaFile) {
		this.shareMultimediaFile = shareMultimediaFile;
	}

}
