// Stand-in for the native bridge library Configit.NBridge.dll and the .NET runtime behind it, which cannot be
// had here. When NBridge cannot load the native library it hands the creation, calls and release of .NET objects
// to this class. Of the .NET types only these are available, as Java stand-ins: the VT logic service
// (Configit.Logic.Net.ServiceHandler, LogicServiceStandIn) and the product-model runtime (Configit.Runtime.*,
// ProductModelStandIn); any other type is refused.
package com.velvetia.nbridge;

import com.velvetia.nbridge.standin.LogicServiceStandIn;
import com.velvetia.nbridge.standin.ProductModelStandIn;
import com.velvetia.nbridge.standin.ProductModelStandIn.NetObject;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

final class NBridgeStandIn {

	private static final String LOGIC_SERVICE = "Configit.Logic.Net.ServiceHandler";

	/**
	 * The stand-in objects by the handle of their NObject, and the type names by the handle of their NType.
	 */
	private static final Map<Long, Object> objects = new HashMap<Long, Object>();
	private static final Map<Long, String> types = new HashMap<Long, String>();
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
			return register(LogicServiceStandIn.start((String) args[0], (Integer) args[1]), cliType);
		} catch (IOException e) {
			throw new NBridgeException("Unable to start the logic service stand-in", e);
		}
	}

	/**
	 * Creates an instance of a type got through getType, as newObject does for its name.
	 */
	static synchronized NObject create(NType type, Object[] args) throws NBridgeException {
		return newObject(types.get(type.getHandle()), args);
	}

	static synchronized NType getType(String cliType) throws NBridgeException {
		if (!ProductModelStandIn.hasType(cliType))
			throw new NBridgeException("The .NET type '" + cliType + "' is not available: there is no .NET runtime on this machine");
		long handle = nextHandle++;
		types.put(handle, cliType);
		return new NType(handle, 0);
	}

	static synchronized Object invoke(NObject object, String member, Object[] args) throws NBridgeException {
		Object target = objects.get(object.getHandle());
		if (!(target instanceof NetObject))
			throw new NBridgeException("The .NET object " + object.getCliType() + " has no member '" + member + "' here");
		return toJava(((NetObject) target).invoke(member, fromJava(args)));
	}

	static synchronized Object invokeStatic(NType type, String member, Object[] args) throws NBridgeException {
		String cliType = types.get(type.getHandle());
		if (cliType == null)
			throw new NBridgeException("The .NET type was released");
		return toJava(ProductModelStandIn.invokeStatic(cliType, member, fromJava(args)));
	}

	private static Object[] fromJava(Object[] args) {
		Object[] result = args == null ? new Object[0] : args.clone();
		for (int i = 0; i < result.length; i++) {
			if (result[i] instanceof NObject)
				result[i] = objects.get(((NObject) result[i]).getHandle());
		}
		return result;
	}

	private static Object toJava(Object result) {
		return result instanceof NetObject ? register(result, ((NetObject) result).cliType()) : result;
	}

	private static NObject register(Object object, String cliType) {
		long handle = nextHandle++;
		objects.put(handle, object);
		return new NObject(handle, 0, cliType);
	}

	static synchronized void close(NObject object) {
		Object released = objects.remove(object.getHandle());
		if (!(released instanceof Closeable))
			return;
		try {
			((Closeable) released).close();
		} catch (IOException e) {
			// the service stand-in logs its own failures
		}
	}

	static synchronized void close(NType type) {
		types.remove(type.getHandle());
	}
}
