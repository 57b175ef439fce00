/*
 * Holds an endpoint update as a protobuf entity: a selfEndpoint string, a list of BNEndpoint
 * entries and a list of BNChangedEndpoint entries. Accessors pass references through, and toString
 * prints both lists through their elements' toString.
 */
package cn.com.bellarex.protobuf.receiver;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

import java.util.List;

/**
 * 获取服务端端点变化通知
 */
public class BNUpdateEndpointReqArgs extends ProtoEntity{

	@ProtoMember(1)
	private String selfEndpoint;
	
	/**
	 * Both lists are stored and returned by reference and are null until set, so iterating an
	 * unset one throws NullPointerException.
	 */
	@ProtoMember(2)
	private List<BNEndpoint> endpointList;
	
	@ProtoMember(3)
	private List<BNChangedEndpoint> changedEndpointList;

	@Override
	public String toString() {
		// Concatenation renders each list as its toString, which is null when the list was never
		// set.
		return "BNUpdateEndpointReqArgs [selfEndpoint=" + selfEndpoint
				+ ", endpointList=" + endpointList + ", changedEndpointList="
				+ changedEndpointList + "]";
	}

	public String getSelfEndpoint() {
		return selfEndpoint;
	}

	public void setSelfEndpoint(String selfEndpoint) {
		this.selfEndpoint = selfEndpoint;
	}

	public List<BNEndpoint> getEndpointList() {
		return endpointList;
	}

	public void setEndpointList(List<BNEndpoint> endpointList) {
		this.endpointList = endpointList;
	}

	public List<BNChangedEndpoint> getChangedEndpointList() {
		return changedEndpointList;
	}

	public void setChangedEndpointList(List<BNChangedEndpoint> changedEndpointList) {
		this.changedEndpointList = changedEndpointList;
	}



}
