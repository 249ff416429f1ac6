/*
 * Drives a Cortona VRML browser for the visual layer. connect fetches the browser from the
 * connector's visual provider, pushes navigation settings to the viewer through
 * setVisualParameter, then loads the world file and blocks until the browser reports the scene
 * loaded. Scene nodes are built from VRML text by createNode and wrapped by VrmlGroupingNode, or
 * looked up by name through findNamedSubNode and getNamedNode. Most methods use the cortona field,
 * so they expect connect to have set it. A single-thread executor is exposed for work that must
 * run off the caller's thread.
 */
package com.milaren.visual.cortonaj3d;

import com.syrofen.cortonaj3d.api.Cortona;
import com.syrofen.cortonaj3d.api.CortonaEvent;
import com.syrofen.cortonaj3d.api.CortonaEventListener;
import com.syrofen.cortonaj3d.api.SceneLoadedEvent;
import com.syrofen.cortonaj3d.core.api.Field;
import com.syrofen.cortonaj3d.core.api.Node;
import com.syrofen.cortonaj3d.core.api.NodeField;
import com.syrofen.cortonaj3d.core.api.NodeMField;
import com.milaren.core.proto.Feature;
import com.milaren.core.proto.Viewpoint;
import com.milaren.reader.ParserUtil;
import com.milaren.util.debug.DebugController;
import com.milaren.util.geometry.Vector3f;
import com.milaren.visual.AbstractGroupingNode;
import com.milaren.visual.AbstractVisualController;
import com.milaren.visual.ViewpointNode;
import com.milaren.visual.VisualFeature;
import com.milaren.visual.VisualNode;
import com.milaren.visual.VisualNodeFactory;
import com.milaren.visual.debug.VisualMotionSensorFactory;
import com.milaren.visual.debug.VisualPlugFactory;

import java.awt.image.RenderedImage;
import java.io.File;
import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VrmlController extends AbstractVisualController {

	private final static Logger logger = LoggerFactory
			.getLogger(VrmlController.class);

	/**
	 * Each PARAM_ name is a key accepted by setVisualParameter, matched ignoring case; connect
	 * uses the DEFAULT_ values when the runtime environment has no such parameter.
	 */
	private static final String PARAM_CORTONA_J3D_CUSTOM_NAVIGATION_MODE = "cortonaj3d_custom_navigation_mode";
	private static final String DEFAULT_CORTONA_J3D_CUSTOM_NAVIGATION_MODE = CortonaViewer.CustomNavigationMode.CadLike
			.toString();

	private static final String PARAM_CORTONA_J3D_CADLIKE_NAVIGATION_MODE = "cortonaj3d_cadlike_navigation_mode";
	private static final String DEFAULT_CORTONA_J3D_DEFAULT_CADLIKE_NAVIGATION_MODE = CortonaViewer.CadLikeNavigationMode.Examine
			.toString();

	private static final String PARAM_CORTONA_J3D_MANUAL_NAVIGATION_MODE = "cortonaj3d_manual_navigation_mode";
	private static final String DEFAULT_CORTONA_J3D_MANUAL_NAVIGATION_MODE = CortonaViewer.ManualNavigationMode.Examine
			.toString();

	private static final String PARAM_CORTONA_J3D_MANUAL_NAVIGATION_TYPE = "cortonaj3d_manual_navigation_type";
	private static final String DEFAULT_CORTONA_J3D_MANUAL_NAVIGATION_TYPE = CortonaViewer.ManualNavigationType.Turn
			.toString();

	private static final String PARAM_CORTONA_J3D_NAVIGATION_SPEED = "cortonaj3d_navigation_speed";
	private static final String DEFAULT_CORTONA_J3D_NAVIGATION_SPEED = Float
			.toString(1.0f);

	private static final String PARAM_CORTONA_J3D_NAVIGATION_SPEED_FACTOR = "cortonaj3d_navigation_speed_factor";
	private static final String DEFAULT_CORTONA_J3D_NAVIGATION_SPEED_FACTOR = Float
			.toString(1.0f);

	private static final String PARAM_CORTONA_J3D_NAVIGATION_ROTATIONAL_SPEED_FACTOR = "cortonaj3d_navigation_rotational_speed_factor";
	private static final String DEFAULT_CORTONA_J3D_NAVIGATION_ROTATIONAL_SPEED_FACTOR = Float
			.toString(1.0f);

	/**
	 * connect does not apply this one or the ones below; only an explicit setVisualParameter call
	 * does.
	 */
	private static final String PARAM_CORTONA_J3D_ENABLE_HEADLIGHT = "cortonaj3d_enable_headlight";

	private static final String PARAM_CORTONA_J3D_FIT_TO_SCENE = "cortonaj3d_fit_to_scene";
	private static final String PARAM_CORTONA_J3D_ALIGN_VIEWPOINT = "cortonaj3d_align_viewpoint";
	private static final String PARAM_CORTONA_J3D_NEXT_VIEWPOINT = "cortonaj3d_next_viewpoint";
	private static final String PARAM_CORTONA_J3D_PREV_VIEWPOINT = "cortonaj3d_prev_viewpoint";
	private static final String PARAM_CORTONA_J3D_RESTORE_VIEWPOINT = "cortonaj3d_restore_viewpoint";

	private static final String PARAM_CORTONA_J3D_SET_RENDERING_MODE = "cortonaj3d_set_rendering_mode";

	private static final String PARAM_CORTONA_J3D_SET_PROJECTION_TYPE = "cortonaj3d_set_projection_type";

	private static final String PARAM_CORTONA_J3D_SET_SCALE_FACTOR = "cortonaj3d_set_scale_factor";

	private static final String PARAM_CORTONA_J3D_SET_CAMERA_POSITION = "cortonaj3d_set_camera_position";

	/**
	 * Has one thread, so tasks handed to it run one at a time in submission order.
	 */
	private final ExecutorService exec = Executors.newSingleThreadExecutor();

	@Override
	public VisualNodeFactory getNodeFactory() {
		return nodeFactory;
	}

	/**
	 * Null until connect gets the browser from the provider, and null again after cleanUp.
	 */
	private Cortona cortona = null;
	/**
	 * True once connect has got a browser; a further connect then goes to reconnect.
	 */
	private boolean haveBrowser = false;

	private VrmlNodeFactory nodeFactory;
	private VrmlPlugFactory plugFactory;

	@Override
	public VisualPlugFactory getVisualPlugFactory() {
		// Created on first request and kept for later calls.
		if (plugFactory == null)
			plugFactory = new VrmlPlugFactory(this);
		return plugFactory;
	}

	private VisualMotionSensorFactory visualMotionSensorFactory = null;

	// constants for polling
	private static final int MAXPOLLTIME = 10000;
	/**
	 * The polling interval for loadVisualWorld; together with MAXPOLLTIME, the loop gives up after
	 * 102 sleeps, roughly 10.2 seconds.
	 */
	private static final int POLLTIME = 100;

	// constants for lables
	private static final String TEST = "Test";

	@Override
	public VisualMotionSensorFactory getVisualMotionSensorFactory() {
		if (visualMotionSensorFactory == null) {
			visualMotionSensorFactory = new VrmlMotionSensorFactory(this);
		}
		return visualMotionSensorFactory;
	}

	/**
	 * Returns a wrapper for the first node below node that has that name; otherwise it falls back
	 * to a whole-scene lookup by name, which logs an error and returns null when no such node
	 * exists.
	 */
	@Override
	public VisualNode findNamedSubNode(String name, VisualNode node) {
		// The name is looked up below the node first: a component's nodes are not in the scene
		// before it is placed, and every component of a type has its own node of that name.
		Node found = node == null ? null : findNamed(name, (Node) node.getNode(), new HashSet<Node>());
		if (found != null)
			return VrmlGroupingNode.newVrmlNodeOfType(found, this);
		return getNamedNode(name);
	}

	/**
	 * Depth-first search through every field holding one node (NodeField) or a node list
	 * (NodeMField), in field order, returning the first node whose name equals name. The seen set
	 * stops a node reached twice, such as one shared between parents, from being searched again,
	 * and it ends loops; null children return at once.
	 */
	private static Node findNamed(String name, Node node, Set<Node> seen) {
		if (node == null || !seen.add(node))
			return null;
		if (name.equals(node.getName()))
			return node;
		for (Field f : node.getFields()) {
			// A single-node field becomes a one-element array that may hold null; every other
			// field type gives no children.
			Node[] children = f instanceof NodeField ? new Node[] { ((NodeField) f).getValue() }
					: f instanceof NodeMField ? ((NodeMField) f).getValue() : null;
			for (int i = 0; children != null && i < children.length; i++) {
				Node found = findNamed(name, children[i], seen);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	@Override
	public VisualNode getNamedNode(String name) {
		// Searches the whole loaded scene, so it needs connect to have set cortona.
		Node node = cortona.getNodeByName(name);
		if (node == null) {
			logger.error("node {} not found", name);
			return null;
		}
		return VrmlGroupingNode.newVrmlNodeOfType(node, this);
	}

	@Override
	public VisualNode getNodeFromFile(String filename, int part) {
		// All top-level nodes of the file are wrapped in a new Group. Part -1 returns that group;
		// otherwise the child at index part is returned. For a file with three top-level nodes,
		// parts 0 to 2 are accepted and 3 gives null.
		String vrml = readStringFromFile(filename);
		VrmlGroupingNode root = (VrmlGroupingNode) createNode(vrml, -1,
				"OWNER getNodeFromFile");
		if (part == -1)
			return root;

		int size = root.numberOfChildren();
		if (!(part >= 0 && part < size)) {
			logger.error("not at valid child number : {} ( max {} )",
					part, size + 1);
			return null;
		}
		VisualNode child = root.getChild(part);
		// The wrapping group is released after the child is taken, so the caller holds only the
		// child.
		root.release();
		return child; 
	}

	/**
	 * With part 0 or more, only that top-level node of the parsed text is wrapped and returned,
	 * and a part at or past the node count logs and returns null. A negative part wraps every
	 * parsed node and adds them, in order, to a fresh Group.
	 */
	@Override
	public VisualNode createNode(String s, int part, String owner) {
		Node[] result = createVrmlFromStringWithCount(s);
		int count = result.length;
		if (part >= 0) {
			if (part >= count) {
				logger.error("wrong part : {}. Max is {}", part, count);
				return null;
			}
			Node data = result[part];
			return VrmlGroupingNode.newVrmlNodeOfType(data,
					this);
		}

		// Built by a recursive call with part 0, which takes the single Group node that "Group {}"
		// parses to.
		AbstractGroupingNode group = (AbstractGroupingNode) createNode("Group {}", 0, owner);
		for (int i = 0; i < count; i++) {
			Node data = result[i];
			VisualNode node = VrmlGroupingNode.newVrmlNodeOfType(data,
					this);
			group.addChild(node);
		}
		return group;
	}

	/**
	 * Parses text expected to hold exactly one node; a different count is logged, and the first
	 * parsed node is wrapped anyway.
	 */
	@Override
	public VisualNode createNode0(String s, String owner) {
		Node[] data = getCortona().createVrmlFromString(s);
		if (data.length != 1)
			logger.error(DebugController.MARK,
					"Number of nodes expected to be 1, but it was "
							+ Integer.toString(data.length));

		return VrmlGroupingNode.newVrmlNodeOfType(data[0],
				this);
	}

	/**
	 * Logs only the first 30 characters of long VRML text at trace level, then parses it in the
	 * browser, giving one entry per top-level node.
	 */
	private Node[] createVrmlFromStringWithCount(String s) {		
		if (s.length() > 30)
			logger.trace(DebugController.MARK, "createVRMLFromString : "
					+ s.substring(0, 30));
		else
			logger.trace(DebugController.MARK, "createVRMLFromString : {}", s);
		return getCortona().createVrmlFromString(s);
	}
	
	/**
	 * Always throws, so a second connect on a controller that already has a browser fails; cleanUp
	 * resets haveBrowser and allows a full connect again.
	 */
	protected void reconnect() throws Exception {
		logger.error("not implemented");
		throw new Exception("VRMLController can not reconnect!");
	}

	/**
	 * Connects this controller to the Cortona instance of the visual provider,
	 * applies the navigation parameters and loads the visual world.
	 * 
	 * @throws Exception
	 */
	@Override
	protected synchronized void connect() throws Exception {

		if (haveBrowser) {
			reconnect();
			return;
		}
		
		
		cortona = (Cortona) getConnector().getVisualProvider()
				.getController();

		// Made before the null check, so getNodeFactory returns an object even when no browser is
		// available.
		nodeFactory = new VrmlNodeFactory(this, visualReader);

		if (cortona == null) {
			logger.error("The cortona provider has not been created or not been set on the system. Not able to connect the visual controller.");
			haveBrowser = false;
			return;
		}

		// Read first because it decides which sub-mode is applied next: CadLike applies the
		// CAD-like mode, Manual applies the manual mode and type, and any other value applies
		// neither.
		String customMode = visualReader.getRuntimeEnvironment()
				.getParameter(
						VrmlController.PARAM_CORTONA_J3D_CUSTOM_NAVIGATION_MODE,
						DEFAULT_CORTONA_J3D_CUSTOM_NAVIGATION_MODE);
		this.setVisualParameter(
				VrmlController.PARAM_CORTONA_J3D_CUSTOM_NAVIGATION_MODE,
				customMode);

		if (customMode.equals(CortonaViewer.CustomNavigationMode.CadLike
				.toString())) {

			this.setVisualParameter(
					VrmlController.PARAM_CORTONA_J3D_CADLIKE_NAVIGATION_MODE,
					visualReader.getRuntimeEnvironment().getParameter(
							VrmlController.PARAM_CORTONA_J3D_CADLIKE_NAVIGATION_MODE,
							DEFAULT_CORTONA_J3D_DEFAULT_CADLIKE_NAVIGATION_MODE));
		}

		if (customMode.equals(CortonaViewer.CustomNavigationMode.Manual
				.toString())) {
			this.setVisualParameter(
					VrmlController.PARAM_CORTONA_J3D_MANUAL_NAVIGATION_MODE,
					visualReader.getRuntimeEnvironment().getParameter(
							VrmlController.PARAM_CORTONA_J3D_MANUAL_NAVIGATION_MODE,
							DEFAULT_CORTONA_J3D_MANUAL_NAVIGATION_MODE));
			this.setVisualParameter(
					VrmlController.PARAM_CORTONA_J3D_MANUAL_NAVIGATION_TYPE,
					visualReader.getRuntimeEnvironment().getParameter(
							VrmlController.PARAM_CORTONA_J3D_MANUAL_NAVIGATION_TYPE,
							DEFAULT_CORTONA_J3D_MANUAL_NAVIGATION_TYPE));
		}

		// The three speed settings are applied whatever the mode; a value that is not a number is
		// logged and skipped by setVisualParameter without stopping connect.
		this.setVisualParameter(
				VrmlController.PARAM_CORTONA_J3D_NAVIGATION_SPEED,
				visualReader.getRuntimeEnvironment().getParameter(
						VrmlController.PARAM_CORTONA_J3D_NAVIGATION_SPEED,
						DEFAULT_CORTONA_J3D_NAVIGATION_SPEED));

		this.setVisualParameter(
				VrmlController.PARAM_CORTONA_J3D_NAVIGATION_SPEED_FACTOR,
				visualReader.getRuntimeEnvironment().getParameter(
						VrmlController.PARAM_CORTONA_J3D_NAVIGATION_SPEED_FACTOR,
						DEFAULT_CORTONA_J3D_NAVIGATION_SPEED_FACTOR));

		this.setVisualParameter(
				VrmlController.PARAM_CORTONA_J3D_NAVIGATION_ROTATIONAL_SPEED_FACTOR,
				visualReader.getRuntimeEnvironment().getParameter(
						VrmlController.PARAM_CORTONA_J3D_NAVIGATION_ROTATIONAL_SPEED_FACTOR,
						DEFAULT_CORTONA_J3D_NAVIGATION_ROTATIONAL_SPEED_FACTOR));

		// Set before loading, so a further connect goes to reconnect even if loadVisualWorld
		// throws here.
		haveBrowser = true;
		loadVisualWorld();
	}

	/**
	 * Applies one named setting to the viewer, fetched from the connector on each call, and
	 * returns the viewer's result. Names match ignoring case; for example
	 * "CORTONAJ3D_NAVIGATION_SPEED" with "2.5" sets speed 2.5. A null value, an unknown name or a
	 * value that cannot be converted is logged and returns false instead of throwing.
	 */
	public boolean setVisualParameter(final String name, final String value) {
		if (value == null) {
			logger.warn("Ignoring null value");
			return false;
		}

		CortonaViewer cortonaViewer = (CortonaViewer) getConnector()
				.getVisualProvider().getVisualizer();

		if (name.toLowerCase().equals(
				PARAM_CORTONA_J3D_CUSTOM_NAVIGATION_MODE.toLowerCase())) {
			try {
				// getValueOf rejects unknown mode names with IllegalArgumentException, which
				// becomes a false result.
				final CortonaViewer.CustomNavigationMode mode = CortonaViewer.CustomNavigationMode
						.getValueOf(value);
				logger.debug("Setting parameter " + name + " to " + value);
				return cortonaViewer.setCustomNavigationMode(mode);
			} catch (IllegalArgumentException e) {
				logger.error("Error setting parameter " + name + " to " + value,
						e);
				return false;
			}
		}

		if (name.toLowerCase().equals(
				PARAM_CORTONA_J3D_CADLIKE_NAVIGATION_MODE.toLowerCase())) {
			try {
				final CortonaViewer.CadLikeNavigationMode mode = CortonaViewer.CadLikeNavigationMode
						.getValueOf(value);
				logger.debug("Setting parameter " + name + " to " + value);
				return cortonaViewer.setDefaultCadLikeNavigationMode(mode);
			} catch (IllegalArgumentException e) {
				logger.error("Error setting parameter " + name + " to " + value,
						e);
				return false;
			}
		}

		if (name.toLowerCase().equals(
				PARAM_CORTONA_J3D_MANUAL_NAVIGATION_MODE.toLowerCase())) {
			try {
				final CortonaViewer.ManualNavigationMode mode = CortonaViewer.ManualNavigationMode
						.getValueOf(value);
				logger.debug("Setting parameter " + name + " to " + value);
				return cortonaViewer.setManualNavigationMode(mode);
			} catch (IllegalArgumentException e) {
				logger.error("Error setting parameter " + name + " to " + value,
						e);
				return false;
			}
		}

		if (name.toLowerCase().equals(
				PARAM_CORTONA_J3D_MANUAL_NAVIGATION_TYPE.toLowerCase())) {
			try {
				final CortonaViewer.ManualNavigationType mode = CortonaViewer.ManualNavigationType
						.getValueOf(value);
				logger.debug("Setting parameter " + name + " to " + value);
				return cortonaViewer.setManualNavigationType(mode);
			} catch (IllegalArgumentException e) {
				logger.error("Error setting parameter " + name + " to " + value,
						e);
				return false;
			}
		}

		if (name.toLowerCase().equals(
				PARAM_CORTONA_J3D_NAVIGATION_SPEED.toLowerCase())) {
			try {
				final double d = Double.parseDouble(value);
				logger.debug("Setting parameter " + name + " to " + value);
				return cortonaViewer.setNavigationSpeed(d);
			} catch (NumberFormatException e) {
				logger.error("Error setting parameter " + name + " to " + value,
						e);
				return false;
			}
		}

		if (name.toLowerCase().equals(
				PARAM_CORTONA_J3D_NAVIGATION_SPEED_FACTOR.toLowerCase())) {
			try {
				final double d = Double.parseDouble(value);
				logger.debug("Setting parameter " + name + " to " + value);
				return cortonaViewer.setNavigationSpeedFactor(d);
			} catch (NumberFormatException e) {
				logger.error("Error setting parameter " + name + " to " + value,
						e);
				return false;
			}
		}

		if (name.toLowerCase().equals(
				PARAM_CORTONA_J3D_NAVIGATION_ROTATIONAL_SPEED_FACTOR
						.toLowerCase())) {
			try {
				final double d = Double.parseDouble(value);
				logger.debug("Setting parameter " + name + " to " + value);
				return cortonaViewer.setNavigationRotationalSpeedFactor(d);
			} catch (NumberFormatException e) {
				logger.error("Error setting parameter " + name + " to " + value,
						e);
				return false;
			}
		}

		if (name.toLowerCase().equals(
				PARAM_CORTONA_J3D_ENABLE_HEADLIGHT.toLowerCase())) {
			try {
				// Boolean.parseBoolean does not throw: only "true", in any case, gives true, and
				// every other text gives false.
				final boolean b = Boolean.parseBoolean(value);
				logger.debug("Setting parameter " + name + " to " + value);
				return cortonaViewer.enableHighlight(b);
			} catch (NumberFormatException e) {
				logger.error("Error setting parameter " + name + " to " + value,
						e);
				return false;
			}
		}

		// This action and the four below ignore the value; it only has to be non-null to get past
		// the first check.
		if (name.toLowerCase().equals(
				PARAM_CORTONA_J3D_FIT_TO_SCENE.toLowerCase())) {
			logger.debug("Setting parameter " + name);
			return cortonaViewer.fitToScene();
		}

		if (name.toLowerCase().equals(
				PARAM_CORTONA_J3D_ALIGN_VIEWPOINT.toLowerCase())) {
			logger.debug("Setting parameter " + name);
			return cortonaViewer.alignViewpoint();
		}

		if (name.toLowerCase().equals(
				PARAM_CORTONA_J3D_NEXT_VIEWPOINT.toLowerCase())) {
			logger.debug("Setting parameter " + name);
			return cortonaViewer.nextViewpoint();
		}

		if (name.toLowerCase().equals(
				PARAM_CORTONA_J3D_PREV_VIEWPOINT.toLowerCase())) {
			logger.debug("Setting parameter " + name);
			return cortonaViewer.prevViewpoint();
		}

		if (name.toLowerCase().equals(
				PARAM_CORTONA_J3D_RESTORE_VIEWPOINT.toLowerCase())) {
			logger.debug("Setting parameter " + name);
			return cortonaViewer.restoreViewpoint();
		}

		if (name.toLowerCase().equals(
				PARAM_CORTONA_J3D_SET_RENDERING_MODE.toLowerCase())) {
			try {
				final int d = Integer.parseInt(value);
				logger.debug("Setting parameter " + name + " to " + value);
				return cortonaViewer.setRenderingMode(d);
			} catch (NumberFormatException e) {
				logger.error("Error setting parameter " + name + " to " + value,
						e);
				return false;
			}
		}

		if (name.toLowerCase().equals(
				PARAM_CORTONA_J3D_SET_PROJECTION_TYPE.toLowerCase())) {
			try {
				final int d = Integer.parseInt(value);
				logger.debug("Setting parameter " + name + " to " + value);
				return cortonaViewer.setProjectionType(d);
			} catch (NumberFormatException e) {
				logger.error("Error setting parameter " + name + " to " + value,
						e);
				return false;
			}
		}

		if (name.toLowerCase().equals(
				PARAM_CORTONA_J3D_SET_SCALE_FACTOR.toLowerCase())) {
			try {
				final double d = Double.parseDouble(value);
				logger.debug("Setting parameter " + name + " to " + value);
				return cortonaViewer.setScaleFactor(d);
			} catch (NumberFormatException e) {
				logger.error("Error setting parameter " + name + " to " + value,
						e);
				return false;
			}
		}

		if (name.toLowerCase().equals(
				PARAM_CORTONA_J3D_SET_CAMERA_POSITION.toLowerCase())) {
			try {
				// Any exception from parsing the float list or from the viewer call is caught and
				// turns into false.
				final float[] pos = ParserUtil.parseFloats(value);
				logger.debug("Setting parameter " + name + " to " + value);
				return cortonaViewer.setCameraPosition(pos);
			} catch (Exception e) {
				logger.error("Error setting parameter " + name + " to " + value,
						e);
				return false;
			}
		}

		logger.warn("Unknown parameter: " + name);
		return false;
	}

	@Override
	public void cleanUp() {
		// After the base cleanup, the browser reference and flag are cleared, so scene lookups and
		// screenshots need a new connect.
		super.cleanUp();
		if (haveBrowser) {
		}

		cortona = null;
		haveBrowser = false;

	}

	protected boolean browserPresent() {
		return haveBrowser;
	}

	/**
	 * Written by the Cortona event listener and read by the polling loop in loadVisualWorld.
	 */
	private boolean isCortonaReady = false;

	/**
	 * Load the default world file.
	 * 
	 * @throws Exception
	 */
	private void loadVisualWorld() throws Exception {

		String filePath = visualReader.getPathToVisualWorld();
		logger.debug(DebugController.NOTE, "loading : {}", filePath);
		// // adding a listener to know when scene has been loaded
		int pollcount = 0;

		// Added before loadScene so the load result cannot arrive unseen. A SceneLoadedEvent with
		// status 0 ends the wait below; any other status is logged as a failure, and the loop
		// keeps waiting until its timeout.
		getCortona().addCortonaEventListener(new CortonaEventListener() {

			@Override
			public void onCortonaEvent(CortonaEvent event) {
				if (event instanceof SceneLoadedEvent) {
					SceneLoadedEvent sceneLoaded = (SceneLoadedEvent) event;
					isCortonaReady = sceneLoaded.getStatus() == 0;

					logger.info("SceneLoadEvent from Cortona : " + sceneLoaded);
					if (!isCortonaReady)
						logger.error("Failed loading scene");
				} else
					logger.info("Event from Cortona : " + event);
			}
		});

		try {
			String world = readStringFromFile(filePath);

			// the scene is handed to Cortona through a temporary file
			File temp = File.createTempFile("temp-file-name", ".tmp");
			// The file is removed when the JVM exits, not after loading.
			temp.deleteOnExit();
			PrintWriter pw = new PrintWriter(temp);
			pw.println(world);
			pw.close();
			getCortona().loadScene(temp.getAbsolutePath());

		} catch (Exception e) {
			logger.error("caught exception", e);
			throw e;
		}

		// polling for cortonaReady
		while (!isCortonaReady) {
			logger.trace("Test", "waiting for cortona to become ready");
			try {
				Thread.sleep(POLLTIME);
			} catch (InterruptedException e) {
				// An interrupt is only logged; polling continues and the wait does not end.
				logger.error(
						"Unexpected interrupt while waiting for Cortona to become ready.",
						e);
			}

			// pollcount is compared before it is incremented: checks with values 0 through 100
			// pass, and the check with 101 throws after 102 sleeps of POLLTIME.
			if (pollcount++ > MAXPOLLTIME / POLLTIME) {
				logger.error("reached timeout without cortona being ready. Aborting");
				throw new Exception();
			}
		}
		logger.trace("Test", "Cortona has become ready");
	}

	protected Cortona getCortona() {
		return cortona;
	}

	/**
	 * The nesting depth of disableUpdates calls not yet matched by enableUpdates.
	 */
	private volatile int postpones = 0;

	/**
	 * Only the first of nested calls disables the browser component; for example disable, disable,
	 * enable leaves it disabled, and a second enable turns it back on.
	 */
	@Override
	public void disableUpdates() {
		if (postpones == 0)
			setEnabled(false);
		postpones++;
	}

	@Override
	public void enableUpdates() {
		// An unmatched enable clamps the count to 0 and enables the component again, so the count
		// never stays negative.
		postpones--;
		if (postpones <= 0) {
			postpones = 0;
			setEnabled(true);

		}
	}

	/**
	 * Turns input on the browser's Swing component on or off; needs cortona set.
	 */
	private void setEnabled(boolean enabled) {
		JComponent jComponent = cortona.getJComponent();
		jComponent.setEnabled(enabled);
	}

	@Override
	public RenderedImage screenshot(int width, int height) {
		return cortona.getRenderedImage(width, height);
	}

	public ExecutorService getExecutorService() {
		return exec;
	}

	/**
	 * A viewpoint of the model becomes a Viewpoint of the scene, named by its id so that the
	 * set-viewpoint action finds it; its rotation (degrees) turns it about the vertical axis.
	 */
	@Override
	public ViewpointNode getViewpoint(Viewpoint viewpointData, String owner) {
		Vector3f pos = viewpointData.getPosition();
		// For position (1, 2, 3), rotation 90 and id V1, the text reads DEF V1 Viewpoint {
		// position 1.0 2.0 3.0 orientation 0 1 0 1.5707963267948966 ... description "V1" }, with
		// the id used as both the DEF name and the description.
		VisualNode node = createNode("DEF " + viewpointData.getID() + " Viewpoint { position " + pos.x + " " + pos.y
				+ " " + pos.z + " orientation 0 1 0 " + Math.toRadians(viewpointData.getRotation()) + " fieldOfView "
				+ viewpointData.getFov() + " description \"" + viewpointData.getID() + "\" }", 0, owner);
		if (!(node instanceof ViewpointNode))
			return null;
		// Only a node that wrapped as a ViewpointNode is added to the scene's root nodes, which
		// makes it part of the live scene rather than a detached node.
		cortona.getRootNodes().addItem((Node) node.getNode());
		return (ViewpointNode) node;
	}

	@Override
	public VisualFeature getVisualFeature(Feature feature, String fieldName,
			String owner) {
		// A feature with a color becomes a color node from the node factory; any other feature
		// becomes its visual node for owner, and fieldName is not used.
		if (feature.hasColor()) {
			return new VrmlFeature(
					nodeFactory.createColor(feature.getColor()));
		} else {
			return new VrmlFeature(
					getVisualNode(feature,owner));
		}
	}

}
