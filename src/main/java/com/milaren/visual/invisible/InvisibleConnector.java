package com.milaren.visual.invisible;

import com.milaren.visual.VisualConnector;
import com.milaren.visual.VisualController;
import com.milaren.visual.VisualProvider;
import com.milaren.visual.VisualReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Connector of the viewer for runs without a view (viewer=invisible): no provider, and a controller
 * whose scene is kept but not drawn.
 */
public class InvisibleConnector extends VisualConnector {

	private static final Logger logger = LoggerFactory.getLogger(InvisibleConnector.class);

	private InvisibleController controller;

	@Override
	public VisualController getVisualController(VisualReader visualReader) {
		if (controller == null) {
			controller = new InvisibleController();
			if (!controller.init(this, visualReader)) {
				logger.error("unable to initialize the Controller");
				controller = null;
			}
		}
		return controller;
	}

	/**
	 * @return null: there is no view
	 */
	@Override
	public VisualProvider getVisualProvider() {
		return null;
	}

	@Override
	public boolean setVisualParameter(String name, String value) {
		return false;
	}

	@Override
	public String toString() {
		return "Connector for the invisible viewer";
	}
}
