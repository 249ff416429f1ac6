/*
 * Shows a collection of blocks as SVG in a Swing panel. BlockCanvas is a Batik canvas that owns a
 * dynamic SVG document, controls which pan and zoom interactions are active, and maps the keys
 * that zoom and fit the view. BlockPanel wraps the canvas with a background and border, and
 * setBlocks redraws the document. It sorts the blocks by layer, clears the root, and paints each
 * block. Then it adds selection outlines and an optional fit, queued on Batik's update thread once
 * one exists.
 */
package com.milaren.util.gui.blocknew;

import com.milaren.clientgui.reader.ImageLayoutData.UserTransformation;
import com.milaren.visual.batik.CanvasTransformer;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import org.apache.batik.bridge.UserAgent;
import org.apache.batik.dom.svg.SVGDOMImplementation;
import org.apache.batik.dom.svg.SVGOMSVGElement;
import org.apache.batik.swing.JSVGCanvas;
import org.apache.batik.swing.gvt.AbstractPanInteractor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;

class BlockCanvas extends JSVGCanvas {

	/**
     * A logger for this class.
     */
    private static final Logger logger = LoggerFactory.getLogger(BlockCanvas.class);

    private static final String FIT_ACTION = "Fit";
    private static final String FIT_CURRENT_ACTION = "FitCurrent";

    private final SVGOMSVGElement svg;
    
    private final Document doc;
    
    private final CanvasTransformer transformer;
    
	/**
	 * Starts with both zoom and pan allowed; setAvailableUserTransformations replaces the contents
	 * and re-applies them, so an empty collection disables both.
	 */
	private final Collection<UserTransformation> transformations = new HashSet<>(
	        Arrays.asList(UserTransformation.ZOOM, UserTransformation.PAN)
	        );
    
	private ZoomHandler zoomHandler;

    public BlockCanvas (final boolean eventsEnabled) {

    	super(null, eventsEnabled, false);
    	this.transformer = new CanvasTransformer(this);
    	// A dynamic document gets an update manager once rendered, and BlockPanel relies on it to
    	// queue later DOM changes.
    	setDocumentState(JSVGCanvas.ALWAYS_DYNAMIC);
    	
        // TODO add interactions
    	setupTransformationHandlers();
    	
        // Create a new document for the SVG configuration
        final DOMImplementation impl = SVGDOMImplementation
    			.getDOMImplementation();
        final String svgNS = SVGDOMImplementation.SVG_NAMESPACE_URI;
        // The root element of this document is the svg node that clearContent empties and that
        // BlockPanel paints blocks into.
        this.doc = impl.createDocument(svgNS, "svg", null);
    	this.svg = (SVGOMSVGElement)doc.getDocumentElement();
    	
    	// TODO move to resources
    	svg.setAttributeNS(null, "overflow", "visible"); // TODO why visible?!
    	svg.setAttributeNS(null, "text-rendering", "geometricPrecision");
    	svg.setAttributeNS(null, "shape-rendering", "geometricPrecision");
    	
    	setDocument(doc);

    }

	protected void setupTransformationHandlers() {
		// Disabling first removes the inherited pan interactor from the active interactors, so
		// re-enabling below registers only the replacement.
		setEnablePanInteractor(false);
	    this.panInteractor = new PanInteractor();
		setEnablePanInteractor(this.transformations.contains(
		        UserTransformation.PAN
		        ));
		
	    setEnableZoomInteractor(this.transformations.contains(
	            UserTransformation.ZOOM
	            ));
		
        if (this.transformations.contains(UserTransformation.ZOOM)) {
            // The null check keeps repeated calls from adding a second wheel listener, which would
            // apply each wheel step twice.
            if (this.zoomHandler == null) {
                this.zoomHandler = new ZoomHandler();
                this.addMouseWheelListener(this.zoomHandler);
            }
        } else {
            // Dropping the reference lets a later call that allows zoom register a fresh handler.
            if (this.zoomHandler != null) {
                this.removeMouseWheelListener(this.zoomHandler);
                this.zoomHandler = null;
            }
        }

	    // Rotate, image zoom and reset stay off whatever the allowed set contains.
	    setEnableRotateInteractor(false);
	    setEnableImageZoomInteractor(false);
	    setEnableResetTransformInteractor(false);
	}
    
	// TODO fit, pan, etc...
	void setAvailableUserTransformations (final Collection<UserTransformation> transformations) {
		this.transformations.clear();
		this.transformations.addAll(transformations);
		setupTransformationHandlers();
	}
    
    /**
     * Clears the canvas content by making
     * svg root element empty.
     */
    void clearContent () {
    	// Removes children one at a time until none are left, which also works when the root is
    	// already empty.
    	while (this.svg.hasChildNodes()) {
    		this.svg.removeChild(this.svg.getFirstChild());
    	}
    }

    void fitAll () {
    	getTransformer().fitRoot();
    }

    /**
     * Adds the fit actions after the superclass's actions are created.
     */
    @Override
    protected void installActions() {
        super.installActions();
        getActionMap().put(FIT_ACTION, new AbstractAction() {
			@Override
            public void actionPerformed(final ActionEvent e) {
				getTransformer().fitRoot();
            }
        });
        // Alt+F is bound to this action, so the key press is consumed but nothing happens.
        getActionMap().put(FIT_CURRENT_ACTION, new AbstractAction() {
            @Override
            public void actionPerformed(final ActionEvent e) {
                // no action
            }
        });
    }

	@Override
    protected void installKeyboardActions () {
        super.installKeyboardActions();
        final InputMap inputMap = getInputMap(JComponent.WHEN_FOCUSED);

        KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_MASK);
        inputMap.remove(key);
        
        key = KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK);
        inputMap.remove(key);
        
        key = KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.CTRL_MASK);
        // These strings must match the names under which the superclass registers its zoom
        // actions, or the keys do nothing.
        inputMap.put(key, "ZoomIn");

        key = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, InputEvent.CTRL_MASK);
        inputMap.put(key, "ZoomOut");

        key = KeyStroke.getKeyStroke(KeyEvent.VK_F, 0);
        inputMap.put(key, FIT_ACTION);

        key = KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.ALT_DOWN_MASK);
        inputMap.put(key, FIT_CURRENT_ACTION);
    }
    
    private CanvasTransformer getTransformer () {
    	return this.transformer;
	}

	private class ZoomHandler implements MouseWheelListener {

        private static final double ZOOM_FACTOR = 0.08;

        public synchronized void mouseWheelMoved(final MouseWheelEvent e) {
            // TODO to prevent "jumps" when stopping/starting, use 0.0001

            if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
    
                // Only line-by-line wheel scrolling zooms, and page-wise scroll events are
                // ignored.
                final double scaleFactor = scaleFactor(e.getWheelRotation());
    
                // Scales around the pointer position, so the point under the cursor stays in
                // place.
                getTransformer().scaleAtPoint(e.getPoint(), scaleFactor);
            }
        }

        private double scaleFactor(int wheelRotation) {
            double scaleFactor;
            // Each notch multiplies the scale by 0.92 or 1.08. For example, a rotation of 2 gives
            // 0.92^2 = 0.8464 (zoom out), and -1 gives 1.08 (zoom in).
            final int scrolls = Math.abs(wheelRotation);
    
            if (wheelRotation > 0) {
                // --> zoom out
                scaleFactor = Math.pow(1 - ZOOM_FACTOR, scrolls);
    
            } else if (wheelRotation < 0) {
                // <-- zoom in
                scaleFactor = Math.pow(1 + ZOOM_FACTOR, scrolls);
    
            } else {
                // no change
                scaleFactor = 1.0;
            }
            
            return scaleFactor;
        }
    }

    class PanInteractor extends AbstractPanInteractor {

        public boolean startInteraction(final InputEvent ie) {
            final int mods = ie.getModifiers();
            // Panning starts only on a press with the left mouse button held.
            return ie.getID() == MouseEvent.MOUSE_PRESSED
                    && (mods & InputEvent.BUTTON1_MASK) != 0;
        }

		/**
		 * Overrides the inherited handler so that the pointer leaving the canvas does not affect a
		 * pan in progress.
		 */
		@Override
		public void mouseExited(final MouseEvent e) {
			// ignored
		}
    }

	/**
	 * Sends Batik's error and info messages to this class's logger instead of the inherited
	 * handling.
	 */
	protected class CustomUserAgent extends CanvasUserAgent {

	    protected CustomUserAgent () {
	        super();
	    }

        @Override
        public void displayError(final Exception ex) {
            logger.error("Image layout error: " + ex.getMessage());
            ex.printStackTrace();
        }

        @Override
        public void displayError(final String message) {
            logger.error("Image layout error: " + message);
        }

        @Override
        public void displayMessage(final String message) {
            logger.info("Image layout info: " + message);
        }
    }

    @Override
	protected UserAgent createUserAgent() {
		return new CustomUserAgent();
	}
    
}
