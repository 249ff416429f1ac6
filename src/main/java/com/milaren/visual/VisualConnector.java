package com.milaren.visual;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Joins one viewer to the program: gives its provider (the view) and its controller (the scene).
 */
public abstract class VisualConnector {

	private static final Logger logger = LoggerFactory.getLogger(VisualConnector.class);

	/**
	 * @return the controller, made on the first call; null when it cannot connect
	 */
	public abstract VisualController getVisualController(VisualReader visualReader);

	/**
	 * @return the view, or null for a viewer without one
	 */
	public abstract VisualProvider getVisualProvider();

	/**
	 * @return false when the viewer does not know the parameter or cannot set it
	 */
	public abstract boolean setVisualParameter(String name, String value);

	/**
	 * Logs the connector's banner.
	 */
	protected void copyright(String banner) {
		logger.info("{}: {}", this, banner);
	}
}
