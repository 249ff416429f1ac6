/*
 * Builds logic-provider proxies for a model file after making sure the bridge runtime was set up
 * once per process, and closes them again. The first call constructs the shared initializer; if it
 * did not become ready, callers get null instead of a proxy.
 */
package com.milaren.configit.vtlogic;

import com.milaren.configit.runtime.JavaWrapperException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VTLogicFactory {
    private static final Logger logger = LoggerFactory.getLogger(VTLogicFactory.class);

    /**
     * Shared by all calls and never reset, so a failed initialization is not retried and later
     * calls keep returning null.
     */
    private static VTLogicInitializer runtime;

    public static VTLogicServiceProviderProxy createRuntimeFromVT(String vtlFile) throws JavaWrapperException {
        if (runtime == null) { //Create only once - for each java process
            runtime = new VTLogicInitializer();
        }

        if (!runtime.isReady()) {
            logger.error("Unable to initialize the bridge to the ProductModel runtime");
            return null;
        }
        
        return new VTLogicServiceProviderProxy(vtlFile);
    }

    public static void close(VTLogicServiceProviderProxy logicProvider) {
        if (logicProvider != null) {
            logicProvider.close();
        }
    }
}
