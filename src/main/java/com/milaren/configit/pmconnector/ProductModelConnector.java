/*
 * Connects the product model engine to the logic framework. init builds a ProductModelProvider
 * from the manager's resource locator and rule path. createLogicCtr then loads a model and wraps
 * it in a PMController as a task on a shared thread pool. init must run before any controller or
 * model copy is requested, because both use the provider it creates.
 */
package com.milaren.configit.pmconnector;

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

/** Connector to the Product Model Engine. */
public class ProductModelConnector extends LogicConnector {
	private static final String BUILD_INFO_FOLDER = "configitPMConnector";
	private ProductModelProvider engineProvider;

	/**
	 * Pool size is one below the processor count but at least one, e.g. 8 cores give 7 threads;
	 * further tasks wait in the queue.
	 */
	private final ExecutorService exec = Executors
			.newFixedThreadPool(Math.max(Runtime.getRuntime().availableProcessors() - 1, 1));

	public ProductModelConnector() {
		copyright(BuildInfoProvider.instance(ProductModelConnector.BUILD_INFO_FOLDER).getShortBanner());
	}

	@Override
	public boolean init(Manager manager) {
		this.engineProvider = new ProductModelProvider(manager.getSystem().getResourceLocator(), manager.getRulePath());
		return true;
	}

	@Override
	public Future<LogicController> createLogicCtr(final LogicData data, final StateVector state) {
		final String name = data.getFileName();
		// Data without a file name gets a null future rather than a submitted task, so callers
		// must check for null before waiting.
		if (name == null) {
			return null;
		}
		return this.createPMController(data, state);
	}

	private Future<LogicController> createPMController(final LogicData data, final StateVector state) {
		// If the model cannot be loaded the future completes with a null controller, while an
		// exception from the provider, such as a missing resource, surfaces from Future.get
		// wrapped in an ExecutionException.
		final Callable<LogicController> eval = new Callable<LogicController>() {
			@Override
			public LogicController call() {
				final ProductModelWrapper model = engineProvider.get(data);
				if (model == null) {
					return null;
				}
				return new PMController(data, state, model, ProductModelConnector.this);
			}
		};
		return this.exec.submit(eval);
	}

	/**
	 * Loads a new model on the caller's thread rather than the pool; each call gets a new debug
	 * name.
	 */
	public ProductModelWrapper createModelCopy(final LogicData data) {
		return this.engineProvider.get(data);
	}

	@Override
	public void cleanUp() {
		PMController.cleanUpStatic();
	}

	@Override
	public String toString() {
		return BuildInfoProvider.instance(BUILD_INFO_FOLDER).getModuleInfo();
	}
}
