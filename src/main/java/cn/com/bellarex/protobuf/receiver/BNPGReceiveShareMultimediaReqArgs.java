/*
 * Holds the source group URI and a nested PGShareMultimediaFile as a two-field protobuf entity,
 * with getters and setters that store and return the references as given.
 */
package cn.com.bellarex.protobuf.receiver;

import cn.com.bellarex.protobuf.pgroup.PGShareMultimediaFile;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * BNPGReceiveShareMultimediaReqArgs : 接收群分享多媒体文件通知时的参数
 *
 */
public class BNPGReceiveShareMultimediaReqArgs extends ProtoEntity{
	
	@ProtoMember(1)
	private String fromGroupUri;
	
	/**
	 * A nested entity under tag 2; the setter keeps the caller's object, so later changes to that
	 * object show up here too.
	 */
	@ProtoMember(2)
	private PGShareMultimediaFile shareMultimediaFile;

	@Override
	public String toString() {
		// Concatenation calls shareMultimediaFile's own toString, printing null when it is unset.
		return "PGReceiveShareMultimediaReqArgs [fromGroupUri=" + fromGroupUri
				+ ", shareMultimediaFile=" + shareMultimediaFile + "]";
	}
	
	public String getFromGroupUri() {
		return fromGroupUri;
	}

	public void setFromGroupUri(String fromGroupUri) {
		this.fromGroupUri = fromGroupUri;
	}

	public PGShareMultimediaFile getShareMultimediaFile() {
		return shareMultimediaFile;
	}

	public void setShareMultimediaFile(PGShareMultimediaFile shareMultimediaFile) {
		this.shareMultimediaFile = shareMultimediaFile;
	}

	
	
}
