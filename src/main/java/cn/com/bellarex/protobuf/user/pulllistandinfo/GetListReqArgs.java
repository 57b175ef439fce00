/*
 * Asks for one page of a chosen list: listType selects the list, listVersion and listCheckSum
 * describe the client's cached copy, and startAt with size pick the window.
 */
package cn.com.bellarex.protobuf.user.pulllistandinfo;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

/**
 * 获取指定联系人列表
 */
public class GetListReqArgs extends ProtoEntity {
	/** 列表类型 */
	@ProtoMember(1)
	private int listType;
	/** 客户端当前缓存的列表版本号 */
	@ProtoMember(2)
	private int listVersion;
	/** 客户端当前缓存列表的校验码 */
	@ProtoMember(3)
	private String listCheckSum;
	/** 列表开始索引值 */
	@ProtoMember(4)
	private int startAt;
	/** 分页大小 */
	@ProtoMember(5)
	private int size;

	public int getListType() {
		return listType;
	}

	public void setListType(int listType) {
		this.listType = listType;
	}

	public int getListVersion() {
		return listVersion;
	}

	public void setListVersion(int listVersion) {
		this.listVersion = listVersion;
	}

	public String getListCheckSum() {
		return listCheckSum;
	}

	public void setListCheckSum(String listCheckSum) {
		this.listCheckSum = listCheckSum;
	}

	public int getStartAt() {
		return startAt;
	}

	/**
	 * startAt and size are stored unchecked; for example, startAt 20 with size 10 asks for the
	 * page that begins at index 20, and negative values pass through unchanged.
	 */
	public void setStartAt(int startAt) {
		this.startAt = startAt;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

}
