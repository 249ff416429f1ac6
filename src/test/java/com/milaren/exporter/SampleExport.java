package com.milaren.exporter;

import com.milaren.core.Manager;
import com.milaren.core.World;
import com.milaren.core.system.CommonRuntimeEnvironment;

import java.util.Properties;

/**
 * Starts the program's manager once on the shipped sample model (no viewer) for the exporter
 * tests, its configuration cleared.
 */
public final class SampleExport {

	private SampleExport() {
	}

	public static synchronized Manager emptyModel() {
		CommonRuntimeEnvironment env = new CommonRuntimeEnvironment();
		Properties p = new Properties();
		p.setProperty(Manager.PARAM_DATAFILE, "sample/sample.3df");
		p.setProperty(Manager.PARAM_VIEWER, "invisible");
		env.mergeProperties(p);
		Manager manager = Manager.getInstance(env);
		if (!manager.isReady() && !manager.init()) {
			throw new IllegalStateException("the sample model could not be started");
		}
		World world = manager.getWorld();
		world.clearConfiguration();
		return manager;
	}
}
