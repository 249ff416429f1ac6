// Stand-in for the native bridge library Configit.NBridge.dll and the .NET runtime behind it, which cannot be
// had here. When NBridge cannot load the native library it hands the creation and release of .NET objects to
// this class. Of the .NET types only the VT logic service (Configit.Logic.Net.ServiceHandler) is available,
// as the Java stand-in LogicServiceStandIn; any other type is refused.
package com.velvetia.nbridge;

import com.velvetia.nbridge.standin.LogicServiceStandIn;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

final class NBridgeStandIn {

	private static final String LOGIC_SERVICE = "Configit.Logic.Net.ServiceHandler";

	private static final Map<Long, Closeable> objects = new HashMap<Long, Closeable>();
	private static long nextHandle = 1;

	private NBridgeStandIn() {
	}

	/**
	 * Creates the stand-in of a .NET object; the logic service takes (host, port, log level).
	 */
	static synchronized NObject newObject(String cliType, Object[] args) throws NBridgeException {
		if (!LOGIC_SERVICE.equals(cliType))
			throw new NBridgeException("The .NET type '" + cliType + "' is not available: there is no .NET runtime on this machine");
		try {
			Closeable service = LogicServiceStandIn.start((String) args[0], (Integer) args[1]);
			long handle = nextHandle++;
			objects.put(handle, service);
			return new NObject(handle, 0, cliType);
		} catch (IOException e) {
			throw new NBridgeException("Unable to start the logic service stand-in", e);
		}
	}

	static synchronized void close(NObject object) {
		Closeable service = objects.remove(object.getHandle());
		if (service == null)
			return;
		try {
			service.close();
		} catch (IOException e) {
			// the service stand-in logs its own failures
		}
	}
}
