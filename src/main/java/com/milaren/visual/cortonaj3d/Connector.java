package com.milaren.visual.cortonaj3d;

import com.milaren.buildInfo.BuildInfoProvider;
import com.milaren.visual.VisualConnector;
import com.milaren.visual.VisualController;
import com.milaren.visual.VisualProvider;
import com.milaren.visual.VisualReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Connects to the Cortona J3D VRML renderer
 */
public class Connector extends VisualConnector
{
	private static final Logger logger = LoggerFactory.getLogger(Connector.class);
	private CortonaVisualProvider provider;
	private VrmlController controller;

	public Connector()
	{
		// see the connector's version in the output
		copyright(BuildInfoProvider.instance(CortonaProviderConnectorProperties.BUILD_INFO_FOLDER).getShortBanner());
		// Creates the provider eagerly; later calls return the same instance.
		getVisualProvider();
	}

//////// LOAD Methods ////////////////////////////////////////////////////////////////////////
	/**
	 * Must return either the VisualController or null on error
	 */
	@Override
	public VisualController getVisualController(VisualReader visualReader)
	{
		// The controller is built once and reused; if init fails it stays null, so the next call
		// tries again.
		if (controller == null)
		{
			controller = new VrmlController();
			if (!controller.init(this, visualReader))
			{
				logger.error("unable to initialize the Controller");
				controller = null;
			}
		}
		return controller;
	}

	/**
	 * Returns the VisualProvider, creating it on first use
	 */
	@Override
	public VisualProvider getVisualProvider()
	{
		if (provider == null)
		{
			provider = new CortonaVisualProvider();
		}
		return provider;
	}

	/**
	 * Just returns the connector name, for logging
	 */
	@Override
	public String toString()
	{
		return "Connector for Cortona J3D";
	}

	/**
	 * Passes the parameter on to the controller
	 */
	@Override
	public boolean setVisualParameter(String name, String value)
	{
		// Throws if called before getVisualController() has produced a controller.
		return controller.setVisualParameter(name, value);
	}
}
