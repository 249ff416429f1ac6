/*
 * Connects the visual layer to a Piccolo canvas supplied by the connector's visual provider.
 * connect has to succeed before most other methods are usable, since it sets the canvas and the
 * node factory, reads the optional "piccolo" resource bundle for the scale and xz settings, and
 * adds the world image to the canvas layer. Name lookups resolve to registered viewpoints or else
 * to the canvas layer, while node creation from VRML text yields an orange placeholder cross.
 * injectViewpointController keeps the camera view across canvas resizes by recording the view
 * bounds on each camera change and restoring them on later resizes. Some operations only log,
 * return null or throw UnsupportedOperationException.
 */
package com.milaren.visual.piccolo2d;

import com.milaren.core.api.ViewpointController;
import com.milaren.core.proto.Feature;
import com.milaren.core.proto.Viewpoint;
import com.milaren.core.system.io.BufferedImageCache;
import com.milaren.core.system.io.ImageCache;
import com.milaren.util.VarargHelper;
import com.milaren.util.debug.DebugController;
import com.milaren.visual.AbstractVisualController;
import com.milaren.visual.ViewpointNode;
import com.milaren.visual.VisualFeature;
import com.milaren.visual.VisualNode;
import com.milaren.visual.VisualNodeFactory;
import com.milaren.visual.debug.VisualPlugFactory;

import edu.umd.cs.piccolo.PCamera;
import edu.umd.cs.piccolo.PCanvas;
import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.nodes.PText;
import edu.umd.cs.piccolo.util.PBounds;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.image.RenderedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Visual Controller for 2D rendering with Piccolo2D.
 *
 */
public class PiccoloController extends AbstractVisualController {
	/** Class Logger. */
	private static final Logger               logger       = LoggerFactory.getLogger(PiccoloController.class);

	/** Does the current controller have a browser registered. */
	private boolean haveBrowser	= false;
	/**
	 * Set by connect from the visual provider and cleared by cleanUp; methods that touch the
	 * canvas rely on a successful connect.
	 */
	private PCanvas	canvas;
	/**
	 * Created in connect, so getNodeFactory and getPNodeFactory return null before a successful
	 * connect.
	 */
	private PiccoloNodeFactory	nodeFactory;
	private VisualPlugFactory plugFactory;
	/**
	 * These three values come from initHacks and are read through the package-level accessors
	 * further down.
	 */
	private boolean scaleHack;
	private boolean xzHack;
	private float hackedScaled;
	
	/** Create a new PiccoloController, without setting up anything. The setup is done through the init method.
	 * This constructor will be called by PiccoloConnector.getVisualController().
	 */
	public PiccoloController() {
	}

	@Override
	public void cleanUp() {
		super.cleanUp();
		canvas = null;
		// Clearing the flag lets a later connect take the full setup path instead of reaching
		// reconnect, which always throws.
		haveBrowser = false;
	}

	@Override
	public VisualNodeFactory getNodeFactory() {
		return nodeFactory;
	}

	@Override
	public VisualPlugFactory getVisualPlugFactory() {
		// Created on first request and then reused for every later call.
		if (plugFactory == null) {
			plugFactory = new PiccoloPlugFactory(this);
		}
		return plugFactory;
	}

	PiccoloNodeFactory getPNodeFactory() {
		return nodeFactory;
	}

	private void reconnect() throws Exception {
		logger.error("reconnect - not implemented");
		throw new Exception("PiccoloController can not reconnect!");
	}

	@Override
	protected void connect() throws Exception {
		// A second connect on a connected controller always ends in an exception from reconnect.
		if (haveBrowser) {
			reconnect();
			return;
		}
		canvas = (PCanvas) getConnector().getVisualProvider().getController();
		// Without a canvas the method returns quietly, leaving nodeFactory unset and no world
		// loaded.
		if (canvas == null) {
			logger.error(
			    "connect.application - The Piccolo provider has not been created or not been set on the system. Not able to connect the visual controller.");
			haveBrowser = false;
			return;
		}
		// The image cache and node factory must exist before loadVisualWorld, which creates the
		// world image through the factory.
		ImageCache imageCache = new BufferedImageCache(visualReader.getResourceLocator());
		nodeFactory = new PiccoloNodeFactory(this, visualReader, imageCache);
		
		haveBrowser = true;
		initHacks();
		loadVisualWorld();
	}

	private void initHacks() {
		ClassLoader classLoader = visualReader.getResourceLocator().getClassLoader();
		Locale loc = Locale.getDefault();
		try {
			// With no bundle the catch applies scale 1 and xz true; a bundle lacking a key falls
			// back to the same values.
			ResourceBundle rb = ResourceBundle.getBundle("piccolo", loc, classLoader);
			String scale = rb.containsKey("scale") ? rb.getString("scale") : "1";
			String xzh = rb.containsKey("xz-hack") ? rb.getString("xz-hack") : "true";
			// The test is on the text, so "1.0" turns scaleHack on even though the parsed scale is
			// 1.0.
			scaleHack = !scale.equals("1");
			hackedScaled = Float.parseFloat(scale);
			xzHack = Boolean.parseBoolean(xzh);
		} catch (MissingResourceException mre) {
			scaleHack = false;
			hackedScaled = 1.0f;
			xzHack = true;
		}
	}

	boolean scaleHack() {
		return scaleHack;
	}

	float hackedScale() {
		return hackedScaled;
	}
	
	boolean xzHack() {
		return xzHack;
	}
 
	/** Load the visual world into the display.
	 *
	 */
	private void loadVisualWorld() {
		final String fileName = visualReader.getPathToVisualWorld();
		// A world path ending in ".wrl" adds nothing to the canvas.
		if (fileName.endsWith(".wrl")) {
			// VRML file ... don't think we want to do anything
			// with this here.
			logger.trace("Skipping load of non-image: {}", fileName);
			return;
		}
		final PNode pNode = nodeFactory.createImageNode(fileName);
		canvas.getLayer().addChild(pNode);
		logger.trace("loadVisualWorld - current size of canvas : " + canvas.getSize());
	}

	/* (non-Javadoc)
	 * @see com.milaren.visual.VisualController#findNamedSubNode(java.lang.String, com.milaren.visual.VisualNode)
	 */
	@Override
	public VisualNode findNamedSubNode(String name, final VisualNode node) {
		// The node argument is ignored; the lookup is by name alone.
		logger.error("findNamedSubNode - unsupported method");
		return getNamedNode(name);
	}

	/* (non-Javadoc)
	 * @see com.milaren.visual.VisualController#getNamedNode(java.lang.String)
	 */
	@Override
	public VisualNode getNamedNode(final String name) {
		// Viewpoints registered through getViewpoint take priority over the canvas-layer fallback.
		if (viewpoints.containsKey(name)) {
			return viewpoints.get(name);
		}
		PiccoloNode vn = null;
		// Only "root", in any letter case, is looked up without an error being logged.
		if (!"root".equalsIgnoreCase(name) ) {
			logger.error(DebugController.MODEL, "Named nodes not supported in 2D. Was asked for node with id={}. Please correct your model.", name);
		}
		// Every other name resolves to the canvas layer; the name is used only in the wrapper's label.
		final PNode node = canvas.getLayer();
		if (node != null) {
			vn = PiccoloNode.wrapNode(node, this, "namednode: "+name);
		}
		return vn;
	}

	/* (non-Javadoc)
	 * @see com.milaren.visual.VisualController#getNodeFromFile(java.lang.String, int)
	 */
	@Override
	public VisualNode getNodeFromFile(String filename, final int part) {
		logger.trace("getNodeFromFile - filename={}", filename);
		// The part index is not used; the whole file becomes one image node.
		return nodeFactory.createImage(filename, "Piccolo");
	}

	/* (non-Javadoc)
	 * @see com.milaren.visual.VisualController#readStringFromFile(java.lang.String)
	 */
	@Override
	public String readStringFromFile(final String filename) {
		logger.error("readStringFromFile - unimplemented method");
		return null;
	}

	/* (non-Javadoc)
	 * @see com.milaren.visual.VisualController#createNode0(java.lang.String, java.lang.String)
	 */
	@Override
	public VisualNode createNode0(final String vrml, final String id) {
		logger.error(DebugController.DEV, "Meaningless method. Trying to create '{}' for owner '{}'", vrml, id);
		// The VRML text is ignored and a placeholder cross is wrapped under the given id.
		final PNode pnode = createCross();
		return PiccoloNode.wrapNode(pnode, this, id);
	}

	/* (non-Javadoc)
	 * @see com.milaren.visual.VisualController#createNode(java.lang.String, int, java.lang.String)
	 */
	@Override
	public VisualNode createNode(final String vrml, final int part, final String id) {
		logger.error(DebugController.DEV, "Meaningless method. Trying to create '{}' part '{}' for owner '{}'", VarargHelper.va(vrml, part, id));
		final PNode pnode = createCross();
		return PiccoloNode.wrapNode(pnode, this, id);
	}

	/**
	 * @return	an orange "X" text node used as a placeholder.
	 */
	private PNode createCross() {
		PText pText = new PText("X");
		pText.setPaint(Color.ORANGE);
		return pText;
	}

	/* (non-Javadoc)
	 * @see com.milaren.visual.VisualController#disableUpdates()
	 */
	@Override
	public void disableUpdates() {
	}

	/* (non-Javadoc)
	 * @see com.milaren.visual.VisualController#enableUpdates()
	 */
	@Override
	public void enableUpdates() {
	}

	@Override
	public RenderedImage screenshot(final int w, final int h) {
		logger.warn("screenshot action not implemented in piccolo viewer");
		throw new UnsupportedOperationException("screenshot action not implemented in piccolo viewer");
	}

	@Override
	public VisualFeature getVisualFeature(final Feature feature, final String field, final String id) {
		// Only the feature's colour and the field name are passed on; id is unused.
		return new PiccoloFeature(feature.getColor(), field);
	}

	@Override
	public ViewpointNode getViewpoint(final Viewpoint viewpointData, final String id) {
		PiccoloViewpointNode viewpoint = new PiccoloViewpointNode(canvas, this, viewpointData, id);
		// Registering under id makes the viewpoint reachable through getNamedNode; a repeated id
		// replaces the earlier entry.
		viewpoints.put(id, viewpoint);
		return viewpoint;
	}

	/**
	 * firstResize stays true until the first resize with a non-zero size;
	 * ignoreNextViewboundChange stops the listener from recording the camera change that a restore
	 * causes.
	 */
	private volatile boolean firstResize = true;
	private volatile boolean ignoreNextViewboundChange = false;

	/**
	 * The last camera view bounds seen by the listener, restored on every resize after the first.
	 */
	private PBounds viewBounds;
	@Override
	public void injectViewpointController(final ViewpointController viewpointController) {
		final PCamera camera = canvas.getCamera();
		camera.addPropertyChangeListener("viewTransform", new PropertyChangeListener() {
			@Override
			public void propertyChange(final PropertyChangeEvent evt) {
				// Without this skip, the change fired by the restore in componentResized would
				// overwrite the stored bounds with the view after the resize.
				if (ignoreNextViewboundChange) {
					ignoreNextViewboundChange = false;
					logger.trace("ignoring viewbound change");
					return;
				}
				viewBounds = camera.getViewBounds();
				logger.trace("Storing viewbounds: {}", viewBounds);
			}
		});
		canvas.addComponentListener(new ComponentListener() {
			@Override
			public void componentShown(final ComponentEvent e) {
			}
			
			/**
			 * We make sure that the viewpoint is correct when the component is resized.
			 * On the first resize the viewpoint is enforced, afterwards the stored viewbounds are restored.
			 */
			@Override
			public void componentResized(final ComponentEvent e) {
				final Dimension size = canvas.getSize();
				logger.trace("current size of canvas: {}", size);
				// A zero width or height, as with a component not yet laid out, changes neither
				// flag nor view.
				if (size.width != 0 && size.height != 0) {
					if (firstResize) {
						logger.trace("First resize - enforcing viewpoint");
						firstResize = false;
						ignoreNextViewboundChange = false;
						// The camera change from applying the viewpoint is recorded by the
						// listener, because the ignore flag was just cleared.
						viewpointController.thisViewpoint();
					} else {
						logger.trace("Setting viewbounds: {}", viewBounds);
						ignoreNextViewboundChange = true;
						// A duration of 0 applies the view at once, and true scales the stored
						// bounds to fit the new canvas size.
						camera.animateViewToCenterBounds(viewBounds, true, 0);
					}
				} else {
					logger.trace("Skipping viewpoint recalc");
				}
			}
			
			@Override
			public void componentMoved(final ComponentEvent e) {
			}
			
			@Override
			public void componentHidden(final ComponentEvent e) {
			}
		});
	}
}
