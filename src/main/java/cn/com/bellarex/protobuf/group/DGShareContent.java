/*
 * Holds a nested share-content body: an action string plus a thumb object and a file object under
 * tags 1 to 3, each reachable by getter and setter.
 */
package cn.com.bellarex.protobuf.group;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class DGShareContent extends ProtoEntity{
	
	@ProtoMember(1) private String action;
	@ProtoMember(2) private DGShareContentThumb thumb;//存在此节点时，至少应包括一个<file>节点
	/**
	 * Only one file object is held here, not a list.
	 */
	@ProtoMember(3) private DGShareContentFile file;
	
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public DGShareContentThumb getThumb() {
		return thumb;
	}
	public void setThumb(DGShareContentThumb thumb) {
		this.thumb = thumb;
	}
	public DGShareContentFile getFile() {
		return file;
	}
	public void setFile(DGShareContentFile file) {
		this.file = file;
	}
	
}
