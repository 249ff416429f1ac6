package com.milaren.core.state.logic;

import com.milaren.core.Manager;
import com.milaren.core.proto.LogicData;
import com.milaren.core.state.StateVector;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Connects a logic engine: it makes the logic controllers for the logic data of the model.
 * The connectors are made and started on first use, one for each engine named by logic data.
 */
public abstract class LogicConnector {

	private static final Logger logger = LoggerFactory.getLogger(LogicConnector.class);

	/**
	 * The connector class of each engine name of the logic data.
	 */
	private static final Map<String, String> CONNECTOR_CLASSES = new HashMap<String, String>();

	static {
		CONNECTOR_CLASSES.put("array", "com.milaren.core.state.logic.array6.ArrayConnector");
		CONNECTOR_CLASSES.put("pm", "com.milaren.configit.pmconnector.ProductModelConnector");
		CONNECTOR_CLASSES.put("vtlogic", "com.milaren.configit.vtlogic.connector.VTLogicConnector");
	}

	private static final Map<String, LogicConnector> connectors = new HashMap<String, LogicConnector>();

	/**
	 * @return the started connector of the engine, or null if there is none or it does not start
	 */
	public static synchronized LogicConnector getConnector(String engine, Manager manager) {
		String key = engine == null ? "array" : engine.toLowerCase();
		LogicConnector connector = connectors.get(key);
		if (connector != null)
			return connector;
		String className = CONNECTOR_CLASSES.get(key);
		if (className == null) {
			logger.error("no logic connector for the engine '{}'", engine);
			return null;
		}
		try {
			connector = (LogicConnector) Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | LinkageError e) {
			logger.error("cannot make the logic connector " + className, e);
			return null;
		}
		if (!connector.init(manager)) {
			logger.error("the logic connector {} did not start", connector);
			return null;
		}
		connectors.put(key, connector);
		return connector;
	}

	/**
	 * Logs the banner of the engine.
	 */
	protected void copyright(String banner) {
		logger.info(banner);
	}

	public abstract boolean init(Manager manager);

	/**
	 * @return the controller being made for the data, or null if the data names no logic
	 */
	public abstract Future<LogicController> createLogicCtr(LogicData data, StateVector state);

	public abstract void cleanUp();
}
