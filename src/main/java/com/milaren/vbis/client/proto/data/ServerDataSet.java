/*
 * Holds one server element: port, host, socket compression flag, an extra string map, and the
 * actions keyed by ID. The reader sets the port and host first and adds actions only when both are
 * present.
 */
package com.milaren.vbis.client.proto.data;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Contains data (settings) for one server. <br>
 * This dataset is needed for one customizable server configuration
 * and is ONE set of elements in a server file. 
 * 
 */
public class ServerDataSet extends ServerData {
	
	/**
	 * -1 means no valid port was parsed.
	 */
	private int portNumber = -1;
	/**
	 * Defaults to false here; the reader sets it to true when the compressed_socket attribute is
	 * absent.
	 */
	private boolean compressedSocket;
	private String hostIpString;
	/**
	 * Starts as the immutable empty map, so it must be replaced through setExtraData before any
	 * entries can be added.
	 */
	private Map<String, String> extraData = Collections.emptyMap();

	private final Map<String, ActionData> actions = new HashMap<String, ActionData>();
	
	public ServerDataSet(String name) {
		super(name, name, ServerData.SERVER);
	}
	
	public void setPortNumber(int portno) {
		this.portNumber = portno;
	}
	
	public void setExtraData(Map<String, String> table) {
		this.extraData = table;
	}
	
	public Map<String, String> getExtraData() {
		return this.extraData;
	}
	
	public int getPortNumber() {
		return portNumber;
	}
	
	public String getHostIpString() {
		return hostIpString;
	}
	
	public void setHostIpString(String hostIpString) {
		this.hostIpString = hostIpString;
	}

	public ActionData getAction(String actionId) {
		if (actionId == null) {
			return null;
		}
		return actions.get(actionId);
	}

	public Map<String, ActionData> getActions() {
		return this.actions;
	}
	
	/**
	 * A null id or action is ignored; a repeated ID replaces the earlier action.
	 */
	public void addAction(String id, ActionData action) {
		if (id != null && action != null) {
			actions.put(id, action);
		}
	}

	public void setCompressedSocket(boolean compressedSocket) {
		this.compressedSocket = compressedSocket;
	}

	public boolean getCompressedSocket() {
		return compressedSocket;
	}
}
