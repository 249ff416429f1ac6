/*
 * Plugs the VT logic engine into the core manager. Loading the class cleans previously extracted
 * runtime files keyed by build number. init builds the engine provider from the manager's resource
 * locator and rule path, and createLogicCtr wraps construction of a VTLogicController in a future.
 */
package com.milaren.configit.vtlogic.connector;

import com.velvetia.concurrent.FutureExt;
import com.milaren.buildInfo.BuildInfoProvider;
import com.milaren.configit.io.util.RuntimeHelper;
import com.milaren.core.Manager;
import com.milaren.core.proto.LogicData;
import com.milaren.core.state.StateVector;
import com.milaren.core.state.logic.LogicConnector;
import com.milaren.core.state.logic.LogicController;

import java.util.concurrent.Future;

public class VTLogicConnector extends LogicConnector {

    private final static String BUILD_INFO_FOLDER = "configit-runtimeConnector";

    // clean up previously extracted runtime resources if needed
    static {
        //Fall back to DEV when the build number placeholder was not filled in
        String buildNumber = BuildInfoProvider.instance(BUILD_INFO_FOLDER).getBuildNumber();
        // An unfilled build number placeholder is treated as DEV, so development builds pass DEV
        // to cleanIfNeeded.
        if ( buildNumber.equals("${build.number}") ) {
            buildNumber = "DEV";
        }

        RuntimeHelper.cleanIfNeeded(buildNumber);
    }

    private VTLogicProvider engineProvider;

    public VTLogicConnector()
    {
        super();
        copyright( BuildInfoProvider.instance(BUILD_INFO_FOLDER).getShortBanner() );
    }

    @Override
    public boolean init( Manager manager )
    {
        // This always returns true. init must run before createLogicCtr, because each controller
        // receives this provider.
        this.engineProvider = new VTLogicProvider(manager.getSystem().getResourceLocator(), manager.getRulePath());
        return true;
    }

    @Override
    public void cleanUp() { }

    @Override
    public Future<LogicController> createLogicCtr( LogicData data, StateVector state )
    {
        String name = data.getFileName();
        // Without a model file name no controller is built, and callers get null rather than a
        // future.
        if( name == null ) {
            return null;
        }
        return createVTLogicController(data, state);
    }

    private Future<LogicController> createVTLogicController(LogicData data, StateVector state)
    {
        return FutureExt.createFuture(() -> {
            return new VTLogicController(data, state, engineProvider, this);
        });
    }

    @Override
    public String toString(){
        return BuildInfoProvider.instance(BUILD_INFO_FOLDER).getModuleInfo();
    }
}
