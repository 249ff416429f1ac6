package com.milaren.visual;

import com.milaren.core.IVisualMeasurementController;
import com.milaren.core.api.Configuration;
import com.milaren.core.api.ViewpointController;
import com.milaren.core.proto.Feature;
import com.milaren.core.proto.Viewpoint;
import com.milaren.core.proto.VisualData;
import com.milaren.visual.debug.VisualGeoUnitFactory;
import com.milaren.visual.debug.VisualMotionSensorFactory;
import com.milaren.visual.debug.VisualPlugFactory;

import java.awt.image.RenderedImage;
import java.util.List;

/**
 * Drives one viewer's scene: finds and makes its nodes, and works the view.
 */
public interface VisualController {

	VisualNodeFactory getNodeFactory();

	/**
	 * @return the nodes for a component's visual data, or null when they cannot be made
	 */
	VisualNode getVisualNode(VisualData data, String owner);

	/**
	 * @return the node with the given name in the scene, or null
	 */
	VisualNode getNamedNode(String name);

	/**
	 * @return the node with the given name below the given node, or null
	 */
	VisualNode findNamedSubNode(String name, VisualNode node);

	/**
	 * @param part the number of the node in the file, or -1 for all of them under one group
	 */
	VisualNode getNodeFromFile(String filename, int part);

	/**
	 * @param part the number of the node in the text, or -1 for all of them under one group
	 */
	VisualNode createNode(String source, int part, String owner);

	/**
	 * Makes the one node the text describes.
	 */
	VisualNode createNode0(String source, String owner);

	/**
	 * @return the text of a file of the model or of the program's resources, or null
	 */
	String readStringFromFile(String filename);

	VisualFeature getVisualFeature(Feature feature, String fieldName, String owner);

	/**
	 * @return the viewpoint node for the viewpoint data, or null where the viewer has none
	 */
	ViewpointNode getViewpoint(Viewpoint viewpointData, String owner);

	void injectViewpointController(ViewpointController viewpointController);

	void injectMeasurementController(IVisualMeasurementController measurementController);

	/**
	 * Holds back redrawing until the matching enableUpdates.
	 */
	void disableUpdates();

	void enableUpdates();

	/**
	 * @return an image of the view, or null where the viewer has no view
	 */
	RenderedImage screenshot(int width, int height);

	/**
	 * Fits the view to the included nodes.
	 */
	void fit(List<VisualHandle> include, List<VisualHandle> exclude);

	/**
	 * @return the documents the output description asks for
	 */
	List<byte[]> generate(String desc, Configuration currentConfig);

	/**
	 * @return the formatter of the scene, or null where the viewer has none
	 */
	VisualFormatter getVisualFormatter();

	VisualPlugFactory getVisualPlugFactory();

	VisualMotionSensorFactory getVisualMotionSensorFactory();

	VisualGeoUnitFactory getVisualGeoUnitFactory();

	void cleanUp();
}
