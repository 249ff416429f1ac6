package com.milaren.visual;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the connector of each loaded viewer. The viewer names are those of the "viewer" setting:
 * cortonaj3d, piccolo2d, batik and invisible (the default, for runs without a view).
 */
public final class VisualRegistry {

	private static final Logger logger = LoggerFactory.getLogger(VisualRegistry.class);

	public static final String DEFAULT_VIEWER = "invisible";

	/**
	 * Connector classes by viewer name; loaded by name so that a viewer whose libraries cannot
	 * load fails alone.
	 */
	private static final Map<String, String> CONNECTOR_CLASSES = new HashMap<String, String>();

	static {
		CONNECTOR_CLASSES.put("cortonaj3d", "com.milaren.visual.cortonaj3d.Connector");
		CONNECTOR_CLASSES.put("piccolo2d", "com.milaren.visual.piccolo2d.PiccoloConnector");
		CONNECTOR_CLASSES.put("batik", "com.milaren.visual.batik.BatikConnector");
		CONNECTOR_CLASSES.put(DEFAULT_VIEWER, "com.milaren.visual.invisible.InvisibleConnector");
	}

	private static final Map<String, VisualConnector> connectors = new HashMap<String, VisualConnector>();

	private VisualRegistry() {
	}

	/**
	 * Loads the connector of the named viewer, once. An unknown name is logged and nothing is
	 * loaded.
	 * 
	 * @return the connector, or null when it cannot be loaded
	 */
	public static synchronized VisualConnector loadVisualConnector(String viewer) {
		VisualConnector connector = connectors.get(viewer);
		if (connector != null) {
			return connector;
		}
		String className = CONNECTOR_CLASSES.get(viewer);
		if (className == null) {
			logger.error("Unknown viewer '{}'. Known viewers: {}", viewer, CONNECTOR_CLASSES.keySet());
			return null;
		}
		try {
			connector = (VisualConnector) Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (Throwable e) {
			logger.error("Could not load the connector for viewer '{}'", viewer, e);
			return null;
		}
		logger.info("Loaded viewer '{}': {}", viewer, connector);
		connectors.put(viewer, connector);
		return connector;
	}

	/**
	 * @return the connector of the named viewer, or null when it has not been loaded
	 */
	public static synchronized VisualConnector getVisualConnector(String viewer) {
		VisualConnector connector = connectors.get(viewer);
		if (connector == null) {
			logger.debug("No connector loaded for viewer '{}'", viewer);
		}
		return connector;
	}
}
