package com.milaren.core.saveload;

import com.milaren.core.ComponentState;
import com.milaren.core.Manager;
import com.milaren.core.World;
import com.milaren.core.api.Component;
import com.milaren.core.state.measurement.Measurement;
import com.milaren.core.system.CommonRuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Starts the program's manager once on the shipped sample model (no viewer) for the tests, and
 * clears its configuration between them.
 */
public final class SampleWorld {

	private SampleWorld() {
	}

	/** The world of the started manager, its configuration cleared. */
	public static synchronized World emptyWorld() {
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
		for (Measurement m : new ArrayList<>(world.getMeasurements())) {
			world.deleteMeasurement(m);
		}
		return world;
	}

	/** The components of the world of the type. */
	public static List<ComponentState> ofType(World world, String type) {
		List<ComponentState> result = new ArrayList<>();
		for (Component c : world.getAllComponents()) {
			if (type.equals(c.getTypeID()))
				result.add((ComponentState) c);
		}
		return result;
	}
}
