/*
 * Batches GetContactInfoV5ReqArgs items under tag 1, with a mask string at tag 2.
 */
package cn.com.bellarex.protobuf.user.pulllistandinfo;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

public class GetContactInfosV5ReqArgs extends ProtoEntity {
	@ProtoMember(1)
	private List<GetContactInfoV5ReqArgs> contactList;
	/** 信息掩码，默认 FFFFFFFF */
	@ProtoMember(2)
	private String mask = "FFFFFFFF";

	public String getMask() {
		return mask;
	}

	/**
	 * Replaces the default mask set at construction; passing null drops the mask rather than
	 * restoring the default.
	 */
	public void setMask(String mask) {
		this.mask = mask;
	}

	public List<GetContactInfoV5ReqArgs> getContactList() {
		return contactList;
	}

	public void setContactList(List<GetContactInfoV5ReqArgs> contactList) {
		this.contactList = contactList;
	}

}
