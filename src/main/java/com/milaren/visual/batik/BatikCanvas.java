/*
 * An SVG canvas for a dynamic Batik document. It replaces the stock pan interactor with one that
 * can be blocked, zooms around the pointer on wheel scrolls, and rebinds the zoom and fit keys.
 * Wheel zooming and the "Fit" action both go through the canvas's own CanvasTransformer. Panning
 * and the stock zoom interactor stay with Batik. Errors and messages from the SVG engine go to the
 * logger through a custom user agent.
 */
package com.milaren.visual.batik;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import org.apache.batik.bridge.UserAgent;
import org.apache.batik.swing.JSVGCanvas;
import org.apache.batik.swing.gvt.AbstractPanInteractor;
import org.apache.batik.swing.svg.JSVGComponent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BatikCanvas extends JSVGCanvas {

    private static final Logger LOGGER = LoggerFactory.getLogger(BatikCanvas.class);
    private static final String FIT_ACTION = "Fit";
    private static final String FIT_CURRENT_ACTION = "FitCurrent";
    /**
     * Built for this canvas at construction and used by both the wheel handler and the Fit action.
     */
    private final CanvasTransformer transformer = new CanvasTransformer(this);

    public BatikCanvas() {
        // Per Batik's JSVGCanvas constructor, no SVG user agent is passed, event handling is on
        // and text selection is off.
        super(null, true, false);
        // Treating the document as always dynamic gives the canvas an update manager, and repaint
        // depends on its runnable queue.
        setDocumentState(JSVGComponent.ALWAYS_DYNAMIC);
        // Disabling first removes the default pan interactor from the interactor list. Once the
        // field is replaced, enabling again installs the new PanInteractor instead of leaving the
        // old one active.
        setEnablePanInteractor(false);
        // replace the default canvas controller with PanInteractor
        panInteractor = new PanInteractor();
        setEnablePanInteractor(true);
        setEnableZoomInteractor(true);
        setEnableRotateInteractor(false);
        setEnableImageZoomInteractor(false);
        setEnableResetTransformInteractor(false);
        addMouseWheelListener(new ZoomHandler());

    }

    /**
     * Repaints and then re-applies the current rendering transform through the
     * Batik update queue, if an update manager is available.
     */
    @Override
    public void repaint() {
        super.repaint();
        // Before a document is loaded there is no update manager, so only the plain repaint
        // happens.
        if (getUpdateManager() != null) {
            getUpdateManager().getUpdateRunnableQueue().invokeLater(new Runnable() {
                @Override
                public void run() {
                    // Setting the transform to its own current value makes Batik render with it
                    // again on the update thread, after changes queued earlier.
                    setRenderingTransform(getRenderingTransform());
                }
            });
        }
    }

    /**
     * The cast holds because the constructor assigns a PanInteractor to this field.
     */
    public PanInteractor getPanInteractor() {
        return (PanInteractor) panInteractor;
    }

    public CanvasTransformer getTransformer() {
        return transformer;
    }

    @Override
    protected UserAgent createUserAgent() {
        return new CustomUserAgent();
    }

    @Override
    protected void installActions() {
        super.installActions();
        // Bound to plain F below. It fits the view to the whole root through the canvas
        // transformer.
        getActionMap().put(FIT_ACTION, new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                getTransformer().fitRoot();
            }
        });
        getActionMap().put(FIT_CURRENT_ACTION, new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // intentionally does nothing
            }
        });
    }

    @Override
    protected void installKeyboardActions() {
        super.installKeyboardActions();
        InputMap inputMap = getInputMap(JComponent.WHEN_FOCUSED);
        KeyStroke key;
        // remove ZoomIn and ZoomOut from key bindings on 'i' and 'o'
        key = KeyStroke.getKeyStroke(KeyEvent.VK_I, KeyEvent.CTRL_MASK);
        inputMap.remove(key);
        key = KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_MASK);
        inputMap.remove(key);
        // ...and put them back for CTRL + up and CTRL + down
        key = KeyStroke.getKeyStroke(KeyEvent.VK_UP, KeyEvent.CTRL_MASK);
        inputMap.put(key, ZOOM_IN_ACTION);
        key = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, KeyEvent.CTRL_MASK);
        inputMap.put(key, ZOOM_OUT_ACTION);
        // add our own keybinding for FitRoot action
        key = KeyStroke.getKeyStroke(KeyEvent.VK_F, 0);
        inputMap.put(key, FIT_ACTION);
        // bind FitCurrent to Alt + F
        key = KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.ALT_DOWN_MASK);
        inputMap.put(key, FIT_CURRENT_ACTION);
    }

    /**
     * Starts a pan only on a left-button press, and not while blockPan is set, so other handlers
     * can stop panning with setBlockPan(true).
     */
    class PanInteractor extends AbstractPanInteractor {

        public boolean blockPan = false;

        @Override
        public boolean startInteraction(InputEvent ie) {
            int mods = ie.getModifiers();
            boolean mouseButton1Pressed
                    = (ie.getID() == MouseEvent.MOUSE_PRESSED)
                    && ((mods & InputEvent.BUTTON1_MASK) != 0);
            return mouseButton1Pressed && !blockPan;
        }

        @Override
        public void mouseExited(MouseEvent e) {
        }

        public void setBlockPan(boolean block) {
            blockPan = block;
        }
    }

    /**
     * Turns unit wheel scrolls into a scale factor and applies it at the pointer position.
     * Block-scroll events are ignored.
     */
    private class ZoomHandler implements MouseWheelListener {

        private static final double ZOOM_FACTOR = .08;

        @Override
        public synchronized void mouseWheelMoved(MouseWheelEvent e) {
            if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
                double scaleFactor = scaleFactor(e.getWheelRotation());
                getTransformer().scaleAtPoint(e.getPoint(), scaleFactor);
            }
        }

        /**
         * Each notch scales by 8 percent, compounded. A rotation of 2 gives 0.92 squared, about
         * 0.846, which shrinks the view; -1 gives 1.08, which enlarges it; zero gives 1.
         */
        private double scaleFactor(int wheelRotation) {
            double scaleFactor;
            int scrolls = Math.abs(wheelRotation);
            if (wheelRotation > 0) {
                scaleFactor = Math.pow(1 - ZOOM_FACTOR, scrolls);
            } else if (wheelRotation < 0) {
                scaleFactor = Math.pow(1 + ZOOM_FACTOR, scrolls);
            } else {
                // no scaling
                scaleFactor = 1.0;
            }
            return scaleFactor;
        }
    }

    protected class CustomUserAgent extends CanvasUserAgent {

        protected CustomUserAgent() {
            super();
        }

        @Override
        public void displayError(Exception ex) {
            // Only the message is logged; the stack trace goes to standard error.
            LOGGER.error("2D error: " + ex.getMessage());
            ex.printStackTrace();
        }

        @Override
        public void displayError(String message) {
            LOGGER.error("2D error: " + message);
        }

        @Override
        public void displayMessage(String message) {
            LOGGER.info("2D info: " + message);
        }
    }

}
