package com.milaren.clientgui.ext;

import com.milaren.clientgui.GUIController;
import com.milaren.core.api.BaseComponent;
import com.milaren.visual.VisualConnector;
import com.milaren.visual.VisualController;
import com.milaren.visual.VisualHandle;
import com.milaren.visual.VisualNode;
import com.milaren.visual.VisualRegistry;
import com.milaren.visual.ViewpointNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sets and zooms the viewpoint of the viewer, for the viewpoint buttons and actions of the GUI.
 * The viewpoint mode and the bound viewpoint are shared by all handlers, since the GUI has one
 * viewer.
 */
public class ViewPointHandler {

	private static final Logger logger = LoggerFactory.getLogger(ViewPointHandler.class);

	/** The viewer parameters that step through the viewpoints of the scene. */
	private static final String PARAM_NEXT_VIEWPOINT = "cortonaj3d_next_viewpoint";
	private static final String PARAM_PREV_VIEWPOINT = "cortonaj3d_prev_viewpoint";

	/** How much the field of view grows for each pixel the mouse is dragged down. */
	private static final float ZOOM_FACTOR = 0.005f;
	private static final float MIN_FIELD_OF_VIEW = 0.05f;
	private static final float MAX_FIELD_OF_VIEW = 3.0f;

	/** Whether viewpoint ids are looked up below the current component instead of the scene. */
	private static volatile boolean relativeToCurrentComponent = false;
	private static volatile ViewpointNode currentViewpoint = null;

	private int zoomY;

	/**
	 * @return true if the program has a viewer to set viewpoints on
	 */
	public boolean isReady() {
		return getVisualController() != null;
	}

	public void setRelativeToCurrentComponent(boolean relative) {
		relativeToCurrentComponent = relative;
	}

	/**
	 * Binds the viewpoint of the given id: in the current component's visual when the mode is
	 * relative to the component, else (or where the component has none) in the scene.
	 */
	public void setViewpoint(String id) {
		VisualController controller = getVisualController();
		if (controller == null) {
			return;
		}
		VisualNode node = null;
		if (relativeToCurrentComponent) {
			VisualNode root = getCurrentComponentNode();
			if (root != null) {
				node = controller.findNamedSubNode(id, root);
			}
		}
		if (node == null) {
			node = controller.getNamedNode(id);
		}
		if (!(node instanceof ViewpointNode)) {
			logger.error("No viewpoint '{}' found in the viewer", id);
			return;
		}
		ViewpointNode viewpoint = (ViewpointNode) node;
		viewpoint.setBind(true);
		currentViewpoint = viewpoint;
	}

	public void nextViewpoint() {
		stepViewpoint(PARAM_NEXT_VIEWPOINT);
	}

	public void prevViewpoint() {
		stepViewpoint(PARAM_PREV_VIEWPOINT);
	}

	private void stepViewpoint(String parameter) {
		VisualConnector connector = getVisualConnector();
		if (connector == null || !connector.setVisualParameter(parameter, "")) {
			logger.warn("The viewer can not step through its viewpoints");
			return;
		}
		// the viewer binds the viewpoint itself, so it is no longer known here
		currentViewpoint = null;
	}

	public void setZoomPoint(int y) {
		zoomY = y;
	}

	/**
	 * Zooms the bound viewpoint by the distance the mouse was dragged since the last point:
	 * dragging down widens the field of view (zooms out), dragging up narrows it.
	 */
	public void doZoom(int y) {
		int dy = y - zoomY;
		zoomY = y;
		ViewpointNode viewpoint = currentViewpoint;
		if (viewpoint == null) {
			logger.warn("No viewpoint has been set, nothing to zoom");
			return;
		}
		float fov = viewpoint.getFieldOfView() * (1 + dy * ZOOM_FACTOR);
		fov = Math.max(MIN_FIELD_OF_VIEW, Math.min(MAX_FIELD_OF_VIEW, fov));
		viewpoint.setFieldOfView(fov);
	}

	private VisualNode getCurrentComponentNode() {
		BaseComponent current = GUIController.getInstance().getCurrentComponent();
		if (current == null || current.getVisual() == null) {
			return null;
		}
		VisualHandle root = current.getVisual().getRootHandle();
		return root == null ? null : root.getNode();
	}

	private VisualController getVisualController() {
		return GUIController.getInstance().getManager().getVisualController();
	}

	private VisualConnector getVisualConnector() {
		String viewer = GUIController.getInstance().getRuntimeEnvironment().getParameter("viewer",
				VisualRegistry.DEFAULT_VIEWER);
		return VisualRegistry.getVisualConnector(viewer);
	}
}
