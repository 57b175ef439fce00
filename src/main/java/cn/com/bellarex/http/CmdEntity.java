/*
 * Immutable pairing of an integer command code with a protobuf entity, both fixed when it is
 * constructed.
 */
package cn.com.bellarex.http;

import com.feinno.serialization.protobuf.ProtoEntity;

public class CmdEntity {
	private final int cmd;
	private final ProtoEntity entity;
	
	public CmdEntity(int cmd, ProtoEntity entity) {
		this.cmd = cmd;
		this.entity = entity;
	}

	public int getCmd() {
		return cmd;
	}

	public ProtoEntity getEntity() {
		return entity;
	}
}
