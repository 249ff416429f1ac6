/*
 * Connects array-based logic to the manager: init builds an engine provider from the manager's
 * resource locator and rule path and passes the model to ArrayDictionary. createLogicCtr then
 * builds each controller on a thread pool and returns its Future. init must run before any
 * controller is requested, because the pooled task reads engineProvider.
 */
package com.milaren.core.state.logic.array6;

import com.milaren.buildInfo.BuildInfoProvider;
import com.milaren.core.Manager;
import com.milaren.core.proto.LogicData;
import com.milaren.core.state.StateVector;
import com.milaren.core.state.logic.LogicConnector;
import com.milaren.core.state.logic.LogicController;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class ArrayConnector extends LogicConnector {

	private ArrayEngineProvider engineProvider;
	/**
	 * The pool size is the processor count minus one, but at least one; for example, 8 cores give
	 * 7 threads and 1 core gives 1.
	 */
	private final ExecutorService exec = Executors.newFixedThreadPool(Math.max(Runtime.getRuntime().availableProcessors() - 1, 1));

    public ArrayConnector() {
        copyright(BuildInfoProvider.instance(ArrayConnectorProperties.BUILD_INFO_FOLDER).getShortBanner());
	}

	@Override
	public boolean init(Manager manager) {
		engineProvider = new ArrayEngineProvider(manager.getSystem().getResourceLocator(), manager.getRulePath());
		ArrayDictionary.setModelData(manager.getDatamgr().getModel());
		return true;
	}

	@Override
	public Future<LogicController> createLogicCtr(final LogicData data, final StateVector state) {
		// no logic file name, no controller
		String name = data.getFileName();
		if (name == null) {
			// Callers receive a null Future here, not a Future holding null.
			return null;
		}
		return createArrayController(data, state);
	}

	private Future<LogicController> createArrayController(final LogicData data, final StateVector state) {
		Callable <LogicController> eval = new Callable<LogicController>() {
			@Override
			public LogicController call() {
				ArrayEngine array = engineProvider.get(data);
				// The Future yields null when the provider has no engine for this data.
				if (array == null) { return null; }
				return new ArrayController(data, state, array);
			}
		};
		return exec.submit(eval);
	}

    @Override
    public void cleanUp() {
        ArrayController.cleanUpStatic();
    }

    @Override
    public String toString() {
        return BuildInfoProvider.instance(ArrayConnectorProperties.BUILD_INFO_FOLDER).getModuleInfo();
    }

}
