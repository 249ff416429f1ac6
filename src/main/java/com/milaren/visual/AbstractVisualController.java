package com.milaren.visual;

import com.milaren.core.IVisualMeasurementController;
import com.milaren.core.api.Configuration;
import com.milaren.core.api.ViewpointController;
import com.milaren.core.proto.Feature;
import com.milaren.core.proto.Viewpoint;
import com.milaren.core.proto.VisualData;
import com.milaren.util.debug.DebugController;
import com.milaren.util.geometry.CoordSys;
import com.milaren.visual.debug.VisualGeoUnitFactory;
import com.milaren.visual.debug.VisualMotionSensorFactory;
import com.milaren.visual.debug.VisualPlugFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the visual controllers: joins the controller to its connector and the model's reader,
 * makes the nodes of visual data, and reads files.
 */
public abstract class AbstractVisualController implements VisualController {

	private static final Logger logger = LoggerFactory.getLogger(AbstractVisualController.class);

	protected VisualReader visualReader;

	protected IVisualMeasurementController measurementController;

	/** The viewpoints made for the model, by the name each was made under (the 2D viewers). */
	protected final Map<String, ViewpointNode> viewpoints = new ConcurrentHashMap<String, ViewpointNode>();

	private VisualConnector connector;

	/**
	 * Connects the controller to the viewer of the connector.
	 * 
	 * @return false when connecting fails
	 */
	public boolean init(VisualConnector connector, VisualReader reader) {
		this.connector = connector;
		this.visualReader = reader;
		try {
			connect();
		} catch (Exception e) {
			logger.error("Could not connect {}", getClass().getSimpleName(), e);
			return false;
		}
		return true;
	}

	/**
	 * Joins the viewer and loads the world the model names.
	 */
	protected abstract void connect() throws Exception;

	public VisualConnector getConnector() {
		return connector;
	}

	/**
	 * A direct visual is made from its VRML text; an assembly starts as an empty transform that its
	 * handles fill.
	 */
	@Override
	public VisualNode getVisualNode(VisualData data, String owner) {
		if (data == null) {
			logger.error("No visual data for {}", owner);
			return null;
		}
		switch (data.getVisualType()) {
			case DIRECT:
				return createNode(data.getVrmlCode(), -1, owner);
			case ASSEMBLY:
				return getNodeFactory().createTransform((CoordSys) null, owner);
			default:
				logger.error(DebugController.MODEL, "Unhandled visual type {} of {} for {}", data.getVisualType(),
						data.getID(), owner);
				return null;
		}
	}

	/**
	 * Features hold only a colour, which the viewers apply themselves; a feature without one has
	 * no nodes.
	 */
	public VisualNode getVisualNode(Feature feature, String owner) {
		logger.error(DebugController.MODEL, "Feature {} of {} has no colour", feature.getID(), owner);
		return null;
	}

	/**
	 * Looks in the model's folder first, then among the program's resources.
	 */
	@Override
	public String readStringFromFile(String filename) {
		URL url = null;
		if (visualReader != null && visualReader.getResourceLocator() != null) {
			url = visualReader.getResourceLocator().getResource(visualReader.getRelativePath(filename));
		}
		if (url == null) {
			String resource = filename.startsWith("/") ? filename.substring(1) : filename;
			url = AbstractVisualController.class.getClassLoader().getResource(resource);
		}
		if (url == null) {
			logger.error("File not found: {}", filename);
			return null;
		}
		try (InputStream in = url.openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			logger.error("Could not read {}", url, e);
			return null;
		}
	}

	@Override
	public ViewpointNode getViewpoint(Viewpoint viewpointData, String owner) {
		logger.warn("Viewpoints are not supported by {}", getClass().getSimpleName());
		return null;
	}

	@Override
	public void injectViewpointController(ViewpointController viewpointController) {
	}

	@Override
	public void injectMeasurementController(IVisualMeasurementController measurementController) {
		this.measurementController = measurementController;
	}

	@Override
	public void fit(List<VisualHandle> include, List<VisualHandle> exclude) {
		logger.warn("Fitting the view is not supported by {}", getClass().getSimpleName());
	}

	@Override
	public List<byte[]> generate(String desc, Configuration currentConfig) {
		logger.error("Generating documents is not supported by {}", getClass().getSimpleName());
		return Collections.emptyList();
	}

	@Override
	public VisualFormatter getVisualFormatter() {
		return null;
	}

	@Override
	public VisualPlugFactory getVisualPlugFactory() {
		return null;
	}

	@Override
	public VisualMotionSensorFactory getVisualMotionSensorFactory() {
		return null;
	}

	@Override
	public VisualGeoUnitFactory getVisualGeoUnitFactory() {
		return null;
	}

	@Override
	public void cleanUp() {
		measurementController = null;
	}
}
