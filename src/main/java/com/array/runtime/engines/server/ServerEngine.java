/*
 * Adds server sharing entry points to the event engine; in the code shown, isConnected and
 * isReadOnly always return false, and share, connect and sync take no action.
 */
package com.array.runtime.engines.server;

import com.array.runtime.IEngine;
import com.array.runtime.engines.event.EventEngine;

import java.net.InetAddress;

public class ServerEngine extends EventEngine {

	public ServerEngine(IEngine imp) {
		super(imp);
	}
	public boolean isConnected() { return false; }
	public boolean isReadOnly() { return false; }
	public void share(int flag, boolean write, String userList, String passwords, int deadlockTime) {}
	public void connect(InetAddress srv, int port, int flags, boolean notify, String username, String passwords, int timeOutReceive) {}
	public void sync() {}
}
