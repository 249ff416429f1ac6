/*
 * Connector that hands out the Piccolo2D visual provider and controller, creating each on first
 * request and reusing it afterwards. The constructor reports the build banner. The controller is
 * initialised against this connector and the given reader, and is discarded again if that
 * initialisation fails.
 */
package com.milaren.visual.piccolo2d;

import com.milaren.buildInfo.BuildInfoProvider;
import com.milaren.visual.VisualConnector;
import com.milaren.visual.VisualController;
import com.milaren.visual.VisualProvider;
import com.milaren.visual.VisualReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Viewer Connector for 2D rendering.
 *
 */
public class PiccoloConnector extends VisualConnector {
	/** Class Logger. */
	private static final Logger							logger			= LoggerFactory.getLogger(PiccoloConnector.class);
	/** The visual provider for this connector*/
	private PiccoloVisualProvider				provider;
	/** The controller handling Piccolo2D canvas. */
	private PiccoloController							controller;

	/** Constructs a new connector for Piccolo2D.
	 */
	public PiccoloConnector() {
		String banner = BuildInfoProvider.instance(Piccolo2dConnectorProperties.BUILD_INFO_FOLDER).getShortBanner();
		copyright(banner);
	}

	@Override
	public VisualController getVisualController(final VisualReader visualReader)  {
		if (controller == null) {
			controller = new PiccoloController();
			if (!controller.init(this, visualReader)) {
				logger.error("unable to initialize the Controller");
				// Dropping the failed controller means the caller gets null now, and the next call
				// tries a fresh controller.
				controller = null;
			}
		}
		return controller;
	}

	@Override
	public VisualProvider getVisualProvider() {
		if (this.provider == null) {
			this.provider = new PiccoloVisualProvider();
		}
		return this.provider;
	}

	@Override
	public String toString() {
		return "Connector for Piccolo2D";
	}

	@Override
	public boolean setVisualParameter(final String name, final String value) {
		// No visual parameters are accepted; every name reports false.
		return false;
	}
}
