/*
 * Wraps a GraphicElement as the Batik implementation of transform, switch, sensor and shape nodes.
 * Geometry setters flatten 3D values onto the element's 2D translation, rotation and scale, and
 * the controller's xzHack decides whether y or z gives the second axis. Registering a sensor
 * observer creates one BatikListener for the node. It receives DOM mouse events from the element
 * and, from a press until the release, AWT events from the canvas. It forwards picks, hovers,
 * presses and drag positions to the observers through a single-thread executor. release does its
 * teardown on the AWT event thread and drops the controller and element.
 */
package com.milaren.visual.batik;

import com.milaren.util.Pickable;
import com.milaren.util.VarargHelper;
import com.milaren.util.debug.DebugController;
import com.milaren.util.geometry.CoordSys;
import com.milaren.util.geometry.Rotation;
import com.milaren.util.geometry.Vector3f;
import com.milaren.visual.Dragable;
import com.milaren.visual.SensorNode;
import com.milaren.visual.ShapeNode;
import com.milaren.visual.SwitchNode;
import com.milaren.visual.TransformNode;
import com.milaren.visual.VisualFeature;
import com.milaren.visual.VisualField;
import com.milaren.visual.VisualNode;
import com.milaren.visual.VisualRegistry;
import com.milaren.visual.batik.graphic.GraphicElement;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.apache.batik.bridge.UpdateManager;
import org.apache.batik.swing.JSVGCanvas;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.MouseEvent;

/**
 * BatikNode is the wrapper around GraphicElements.
 */
public class BatikNode implements TransformNode, SwitchNode, SensorNode, ShapeNode {
    private static final Logger LOGGER = LoggerFactory.getLogger(BatikNode.class);

    /**
     * The wrapped element, which every node operation delegates to; release sets it to null.
     */
    private GraphicElement node = null;

    protected BatikController controller = null;
    /**
     * Built on the first nodeInfo call and reused after that.
     */
    private String nodeInfoString;
    private final String owner;

    // Temporary fields
    private float[] coord = null;
    /**
     * The CSS value read before the first feature was applied; a feature with no color writes it
     * back.
     */
    private String cssProperty = null;

    /**
     * Wraps the given element in a new node.
     */
    static BatikNode wrapNode(GraphicElement node, BatikController controller, String owner) {
        return new BatikNode(node, controller, owner);
    }

    protected BatikNode(GraphicElement node, BatikController controller, String owner) {
        this.node = node;
        this.controller = controller;
        this.owner = owner;
    }

    /**
     * Each key is split by BatikField into a field name and a target. Entries whose target does
     * not parse are skipped silently, and a null map does nothing.
     */
    public final void setFieldsTable(Map<String, String> fields) {
        if (fields == null) {
            return;
        }

        for (Map.Entry<String, String> entry : fields.entrySet()) {

            String fieldId = BatikField.parseName(entry.getKey());
            String val = entry.getValue();
            Target type = BatikField.parseTarget(entry.getKey());
            if (type != null) {
                this.node.setField(type, fieldId, val);
            }
        }
    }

    @Override
    public GraphicElement getNode() {
        return node;
    }

    @Override
    public final void release() {
        // Off the event dispatch thread, release queues itself to run there and returns at once,
        // so the teardown happens later on that thread.
        if (!EventQueue.isDispatchThread()) {
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    release();
                }
            });
            return;
        }
        // A listener exists only after some observe call. Its DOM listeners are taken off the
        // element and its canvas listeners off the canvas before the reference is dropped.
        if (this.mouseListener != null) {
            removeListening();
            this.mouseListener.removeCanvasListeners();
            this.mouseListener = null;
        }
        // Under ExecutorService shutdown rules, observer calls already queued still run, and new
        // submissions are rejected.
        exec.shutdown();
        this.controller = null;
        this.node = null;
    }

    @Override
    public VisualField getField(String fieldName, String fieldType) {
        // fieldType is ignored; each call returns a new BatikField bound to this node.
        return new BatikField(this, fieldName);
    }

    @Override
    public void setField(VisualNode value) {
        LOGGER.error(DebugController.DEV, "Unsupported functionality");
    }

    @Override
    public String nodeInfo() {
        // Computed once. If building the text throws, "NULL" is cached and never retried.
        if (nodeInfoString == null) {
            StringBuffer sb = new StringBuffer();
            try {
                sb.append("type: ");
                sb.append(this.node.getClass().getSimpleName());
                sb.append(", owner: ");
                sb.append(this.owner);
                this.nodeInfoString = sb.toString();
            } catch (Throwable e) {
                this.nodeInfoString = "NULL";
                LOGGER.error("nodeInfo - Communicating error with Browser ", e);

            }
        }
        return this.nodeInfoString;
    }

    @Override
    public String toString() {
        return nodeInfo();
    }

    @Override
    public void removeChild(VisualNode child) {
        // Children whose element is null are ignored.
        if (child.getNode() != null) {
            node.removeChild((GraphicElement) child.getNode());
        }
    }

    @Override
    public void addChild(VisualNode child) {
        // The cast expects a Batik-backed child. A child with a null element is skipped, and a
        // failed append is only logged.
        GraphicElement childNode = (GraphicElement) child.getNode();
        if (childNode == null) {
            return;
        }
        if (!this.node.appendChild(childNode)) {
            LOGGER.error("Failed adding child to parent: child=" + child + ", parent=" + this);
        }
    }

    @Override
    public VisualNode getChild(int[] ilist) throws Exception {
        return null;
    }

    @Override
    public int numberOfChildren() {
        LOGGER.warn("Unimplemented functionality");
        return 0;
    }

    /*
     * TransformNode methods
     */

    @Override
    public void setTranslation(Vector3f pos) {
        // Example: pos (3, 7, 9) becomes (3, 9) with xzHack on and (3, 7) with it off.
        if (controller.xzHack()) {
            setTranslation(pos.x, pos.z);
        } else {
            setTranslation(pos.x, pos.y);
        }
    }

    private void setTranslation(float i, float j) {
        LOGGER.trace("Setting with: ({},{}) on {}", VarargHelper.va(i, j, this));
        // The int casts truncate toward zero, so 2.9 becomes 2 and -2.9 becomes -2.
        this.node.setTranslation((int) i, (int) j);
    }

    @Override
    public void setRotation(Rotation r) {
        float angle = r.angle;
        Vector3f axis = r.getAxis();
        LOGGER.trace("AXIS: {}", axis);
        // These checks only log; whatever the axis, the angle is applied as a 2D rotation. Only
        // positive axis components are tested.
        if (this.controller.xzHack()) {
            if (axis.z > 0 && angle != 0) {
                LOGGER.error("NON-ZERO rotation around Z");
            }
        } else {
            if (axis.y > 0 && angle != 0) {
                LOGGER.error("NON-ZERO rotation around Y");
            }
        }

        if (axis.x > 0 && angle != 0) {
            LOGGER.error("NON-ZERO rotation around X");
        }

        // Example: an angle of π/2 radians becomes 90 degrees, and the element receives -90.
        float degrees = (float) Math.toDegrees(angle);
        setRotation(degrees);
    }

    @Override
    public void setRotation(float theta) {
        // The sign is flipped here, so every rotation path reaches the element negated.
        this.node.setRotation(-theta);
    }

    @Override
    public void setCenter(Vector3f center) {
        // rotation center is not used here
    }

    /**
     * Steps run in the order position, center, rotation. setCenter has no effect here.
     */
    @Override
    public void setCoordinates(CoordSys coord) {
        // Position translation
        setTranslation(coord.getPosition());

        // Rotation center
        setCenter(coord.getCenter());

        // Rotation angle
        setRotation(coord.getRotation());
    }

    /**
     * Only x is used, as a uniform scale: (2, 5, 1) scales the element by 2.
     */
    @Override
    public void setScale(Vector3f scale) {
        // 3D scale simulation using vector.x
        setScale(scale.x);
    }

    private void setScale(float i) {
        this.node.setScale(i);
    }

    @Override
    public void switchOn(int number) {
        // The number is passed straight to the element, which picks the child to show.
        this.node.setSwitch(number);
    }

    /**
     * The first Pickable wins: later observeTouchTime or observeIsOver calls are ignored once this
     * is set.
     */
    private Pickable sensorOwner = null;
    /**
     * Replaced on every observeTranslation; while non-null, drags move the element and pan is
     * blocked on hover.
     */
    private Dragable sensorMover = null;
    private BatikListener mouseListener = null;
    /**
     * A single worker thread, so observer callbacks run one at a time, in the order submitted, off
     * the event thread that produced them.
     */
    private final ExecutorService exec = Executors.newSingleThreadExecutor();

    @Override
    public void observeTouchTime(Pickable obs) {
        // A second observer is ignored, whether it arrives through this method or observeIsOver.
        if (this.sensorOwner != null) {
            return;
        }
        LOGGER.trace("observeTouchTime : " + obs);
        this.sensorOwner = obs;
        initCallback();
    }

    /**
     * One listener per node, created on first use and reused by every later observe call.
     */
    private void initCallback() {
        if (this.mouseListener == null) {
            this.mouseListener = new BatikListener();
        }
        this.node.setEventListener(this.mouseListener);
    }

    @Override
    public void observeIsOver(Pickable obs) {
        if (this.sensorOwner != null) {
            return;
        }
        this.sensorOwner = obs;
        initCallback();
    }

    @Override
    public void observeTranslation(final Dragable obs) {
        // Unlike the Pickable observers, this one is replaced rather than ignored when set again.
        this.sensorMover = obs;
        initCallback();
    }

    @Override
    public void observeRotation(final Dragable obs) {
        LOGGER.error("Drag-rotation has not been implemented in Batik player");
    }

    @Override
    public void removeListening() {
        this.node.removeEventListener(mouseListener);
    }

    /**
     * DOM events reach the handlers through the six EventListener fields. Each stops propagation,
     * so enclosing elements do not get the same event. The canvas feeds AWT drags and releases
     * only while addCanvasListeners is in effect.
     */
    public class BatikListener extends MouseAdapter {
        private final JPopupMenu popup = new JPopupMenu();
        private final JSVGCanvas canvas;
        private final BatikVisualProvider visualProvider;
        /**
         * True from a DOM press until a DOM mouseup or canvas release. It gates translation in
         * mouseMoved and suppresses hover entry.
         */
        private boolean dragging = false;
        /**
         * Set through setBlockPan; when true, entering the element blocks panning even with no
         * drag observer.
         */
        private boolean alwaysBlockPan = false;
        public EventListener clickListener = null;
        public EventListener exitListener = null;
        public EventListener enterListener = null;
        public EventListener pressedListener = null;
        public EventListener releasedListener = null;
        public EventListener movedListener = null;

        public BatikListener() {
            // Both lookups use the "batik" connector at construction, so that connector's
            // controller must be a JSVGCanvas when the first observer registers.
            this.canvas = (JSVGCanvas) VisualRegistry.getVisualConnector("batik")
                    .getVisualProvider().getController();
            this.visualProvider = (BatikVisualProvider) VisualRegistry
                    .getVisualConnector("batik").getVisualProvider();
            this.popup.add(new JMenuItem("Item X"));
            this.popup.add(new JMenuItem("Item Y"));

            clickListener = new EventListener() {

                public void handleEvent(Event evt) {
                    mouseClicked((MouseEvent) evt);
                    evt.stopPropagation();

                }
            };

            exitListener = new EventListener() {

                public void handleEvent(Event evt) {
                    mouseExited((MouseEvent) evt);
                    evt.stopPropagation();
                }
            };

            enterListener = new EventListener() {

                public void handleEvent(Event evt) {
                    mouseEntered((MouseEvent) evt);
                    evt.stopPropagation();
                }
            };

            pressedListener = new EventListener() {

                public void handleEvent(Event evt) {
                    mousePressed((MouseEvent) evt);
                    evt.stopPropagation();
                }
            };

            releasedListener = new EventListener() {

                public void handleEvent(Event evt) {
                    mouseReleased((MouseEvent) evt);
                    evt.stopPropagation();
                }
            };

            movedListener = new EventListener() {

                public void handleEvent(Event evt) {
                    mouseMoved((MouseEvent) evt);
                    evt.stopPropagation();
                }
            };
        }

        public void mousePressed(MouseEvent event) {
            LOGGER.trace("mousePressed on owner={}, observer={}", owner, sensorOwner);
            // dragging is set before the observer check, but canvas listeners, and so the canvas
            // release, are added only when a Pickable is present.
            dragging = true;
            if (sensorOwner == null) {
                return;
            }
            // From here until release, canvas drags and the release are seen even after the
            // pointer leaves the element.
            addCanvasListeners();
            mousePressed(true);
        }

        public void mouseReleased(MouseEvent event) {
            LOGGER.trace("mouseReleased on owner={}, observer={}", owner, sensorOwner);
            dragging = false;
            if (sensorOwner == null) {
                return;
            }
            mousePressed(false);
            removeCanvasListeners();
        }

        public void mouseEntered(MouseEvent event) {
            LOGGER.trace("mouseEntered on owner={}, observer={}", owner, sensorOwner);

            // While this element is being dragged, re-entry is not reported as hover.
            if (dragging) {
                LOGGER.trace("Ignoring mouseEntered during drag");
                return;
            }
            if (sensorOwner == null) {
                return;
            }
            // Panning is blocked while the pointer is over an element that can be dragged, or when
            // blocking was requested.
            if (sensorMover != null || alwaysBlockPan) {
                blockPan(true);
            }
            mouseOver(true);
        }

        public void mouseExited(MouseEvent event) {
            LOGGER.trace("mouseExited on owner={}, observer={}", owner, sensorOwner);

            mouseOver(false);
            blockPan(false); // no matter what
        }

        public void mouseClicked(MouseEvent event) {
            LOGGER.trace("mouseClicked on owner={}, observer={}", owner, sensorOwner);

            if (sensorOwner == null) {
                return;
            }
            pick();
        }

        public void mouseMoved(MouseEvent event) {
            // DOM moves translate only during a drag on the element; mouseDragged covers motion
            // once the pointer is off it.
            if (sensorMover == null) {
                return;
            }
            if (dragging) {
                translate(event.getClientX(), event.getClientY());
            }
        }

        @Override
        public void mouseDragged(java.awt.event.MouseEvent e) {
            if (sensorMover == null) {
                return;
            }
            // Canvas drag events arrive only between press and release, so no dragging check is
            // needed here.
            translate(e.getX(), e.getY());
        }

        @Override
        public void mouseReleased(java.awt.event.MouseEvent e) {
            // Detaching first stops any further canvas drag from translating after the button is
            // up.
            removeCanvasListeners();
            // Batik's own canvas listener, added before this one, has queued this release's DOM
            // mouseup on its update thread; queued after it, a release the element did not get
            // (off the element) is reported, and one it got is not reported twice.
            Runnable endDrag = () -> {
                // dragging still being true means the element's own mouseup has not run, so this
                // release is reported here.
                if (dragging && sensorOwner != null) {
                    mousePressed(false);
                }
                dragging = false;
            };
            UpdateManager updates = this.canvas.getUpdateManager();
            if (updates != null && updates.isRunning()) {
                updates.getUpdateRunnableQueue().invokeLater(endDrag);
            } else {
                // Batik delivers no DOM event without a running update manager.
                endDrag.run();
            }
        }

        private void translate(final int x, final int y) {
            // The panel point is mapped back through the inverse rendering transform into SVG
            // coordinates. Example: a 2x zoom with no pan maps panel (100, 40) to (50, 20), sent
            // as (50, 0, 20) with xzHack on or (50, 20, 0) with it off.
            AffineTransform at = this.canvas.getRenderingTransform();

            Point2D pointInPanel = new Point(x, y);
            Point2D pointInSvg;
            try {
                // A non-invertible transform, such as zero scale, logs the point and drops this
                // move.
                pointInSvg = at.inverseTransform(pointInPanel, null);
            } catch (NoninvertibleTransformException e1) {
                LOGGER.error("Could not invert " + pointInPanel);
                e1.printStackTrace();
                return;
            }

            coord = controller.xzHack()
                    ? new float[] { (float) pointInSvg.getX(), 0.f, (float) pointInSvg.getY() }
                    : new float[] { (float) pointInSvg.getX(), (float) pointInSvg.getY(), 0.f };
            Runnable coreCaller = new Runnable() {
                public void run() {
                    sensorMover.translation(coord);
                }
            };
            // Each position is handed to the observer on the executor thread, in order after any
            // earlier queued callbacks.
            exec.execute(coreCaller);
        }

        private void pick() {
            Runnable coreCaller = new Runnable() {
                public void run() {
                    sensorOwner.pick(0.0);
                }
            };
            exec.execute(coreCaller);
        }

        private void mouseOver(final boolean isOver) {
            Runnable coreCaller = new Runnable() {
                public void run() {
                    sensorOwner.mouseOver(isOver, 0.0);
                }
            };
            exec.execute(coreCaller);
        }

        private void mousePressed(final boolean isPressed) {
            Runnable coreCaller = new Runnable() {
                public void run() {
                    sensorOwner.mousePressed(isPressed, 0.0);
                }
            };
            exec.execute(coreCaller);
        }

        /**
         * The same object serves as both mouse and motion listener, so one removal pair in
         * removeCanvasListeners undoes both.
         */
        private void addCanvasListeners() {
            this.canvas.addMouseListener(this);
            this.canvas.addMouseMotionListener(this);
        }

        private void removeCanvasListeners() {
            this.canvas.removeMouseMotionListener(this);
            this.canvas.removeMouseListener(this);
        }

        private void blockPan(boolean blockPan) {
            // Sets the flag on the pan interactor held by the Batik visual provider.
            this.visualProvider.getPanInteractor().setBlockPan(blockPan);
        }

        public void setBlockPan(boolean blockPan) {
            this.alwaysBlockPan = blockPan;
        }
    }

    /*
     * ShapeNode methods
     */

    @Override
    public void setAppearance(ShapeNode app) {
        LOGGER.error(DebugController.DEV, "Unsupported functionality");
    }

    @Override
    public ShapeNode getAppearance() {
        LOGGER.error(DebugController.DEV, "Unsupported functionality");
        return null;
    }

    @Override
    public void setGeometry(ShapeNode geo) {
        LOGGER.error(DebugController.DEV, "Unsupported functionality");
    }

    @Override
    public void setTexture(ShapeNode texture) {
        LOGGER.error(DebugController.DEV, "Unsupported functionality");
    }

    @Override
    public void setText(String text) {
        // Communicate with underlying library
        this.node.setTextContent(text);
    }

    @Override
    public void setFeature(VisualFeature vFeature) {
        // Remember the original CSS value on first use
        BatikFeature feature = (BatikFeature) vFeature;
        // Only the value for the first call's field name is kept, and any later call with a null
        // color writes that value back under its own field name.
        if (this.cssProperty == null) {
            this.cssProperty = this.node.getCssProperty(feature.getFieldName());
        }

        // Decide based on current Field/Property being set
        String sColor;
        Color color = feature.getColor();
        Target target = feature.getTarget();

        // Example: Color(255, 0, 0, 128) becomes "(255,0,0,128)" for ABSTRACTION and
        // "rgb(255,0,0)" for other targets, which drop alpha.
        if (color == null) {
            sColor = this.cssProperty; // set again old color
        } else if (target == Target.ABSTRACTION) {
            sColor = parseColor(color);
        } else {
            sColor = parseColorSvg(color);
        }
        this.node.setField(target, feature.getFieldName(), sColor);
    }

    private String parseColor(Color c) {
        return "(" + c.getRed() + "," + c.getGreen() + "," + c.getBlue() + "," + c.getAlpha() + ")";
    }

    private String parseColorSvg(Color c) {
        return "rgb(" + c.getRed() + "," + c.getGreen() + "," + c.getBlue() + ")";
    }

    public void setOrder(int order) {
        // The order is stored as text, so 3 becomes "3", under the user-data key "order" with no
        // handler.
        node.element.setUserData("order", order + "", null);
    }

}
