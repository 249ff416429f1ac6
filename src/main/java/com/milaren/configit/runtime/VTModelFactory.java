/*
 * Creates and copies product models through a single static bridge runtime that is built on first
 * use. Each factory method first makes sure the runtime exists and is ready, then calls a static
 * method on the bridged ProductModel type and wraps the result in a VTModel. A bridge failure is
 * thrown as JavaWrapperException, but a runtime that is not ready gives null. close releases a
 * model and accepts null.
 */
package com.milaren.configit.runtime;

import com.velvetia.nbridge.NBridge;
import com.velvetia.nbridge.NBridgeException;
import com.velvetia.nbridge.NObject;
import com.velvetia.nbridge.NType;
import com.milaren.configit.io.util.RuntimeHelper;

import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VTModelFactory {
	private static final Logger logger = LoggerFactory
			.getLogger(VTModelFactory.class);

	public static final String PKG = "Configit.Runtime.";
	public static final String TYPE = PKG + "ProductModel";

    /**
     * Created on the first call and shared by every factory method. If setup fails, it stays
     * non-null and not ready, so it is never retried.
     */
    private static RuntimeNBridge runtime; // we have only one.

    /**
     * Accepts a file path or a stream as an Object so that both public overloads share one path.
     * It returns null instead of throwing when the runtime is not ready.
     */
    private static VTModel createRuntimeFromVT(Object input)
			throws JavaWrapperException {
		if (runtime == null) {
			runtime = new RuntimeNBridge();
		}
		if (!runtime.isReady()) {
			logger.error("Unable to initialize the bridge to the ProductModel runtime");
			return null;
		}
        try {			
			NType type = NBridge.getType(TYPE);
			// The architecture-specific native folder is passed with the source so that the .NET
			// side can find its native libraries.
			String nativeDir = RuntimeHelper.DIR_RUNTIME_NATIVE_ARCH;
			NObject model = (NObject) type.invoke("CreateFromVT", input, nativeDir);
            return new VTModel(model);
		} catch (NBridgeException e) {
			logger.error("createNewInstance", e);
			throw new JavaWrapperException("Unable to create productModel from source "
					+ input.toString(), e);
		}
	}

    /**
     * Forwards the path string to the shared creator as an Object.
     */
    public static VTModel createFromVT(String file)
			throws JavaWrapperException {
    	return createRuntimeFromVT(file);
    }

    /**
     * Forwards the stream to the shared creator as an Object.
     */
    public static VTModel createFromVT(InputStream input)
			throws JavaWrapperException {
    	return createRuntimeFromVT(input);
	}

	/**
	 * Builds an independent model from an existing one through CreateFromProductModel, with the
	 * same readiness checks and null return as the VT loaders.
	 */
	public static VTModel createNewInstance(VTModel commonbase) throws JavaWrapperException {
		if (runtime == null) {
			runtime = new RuntimeNBridge();
		}
		if (!runtime.isReady()) {
			logger.error("Unable to initialize the bridge to the ProductModel runtime");
			return null;
		}

		try {
			NType type = NBridge.getType(TYPE);
			NObject model = (NObject) type.invoke("CreateFromProductModel",
					commonbase.getNobj());
			return new VTModel(model);
		} catch (NBridgeException e) {
			logger.error("createNewInstance", e);
			throw new JavaWrapperException("Unable to copy productModel"
					+ commonbase, e);
		}
	}


    /**
    * Close the runtime model as we don't need anymore
    */
	public static void close(VTModel model) {
		// Null models are ignored, so callers can pass the result of a failed create.
		if (model != null) {
			model.close();
		}
	}


}
