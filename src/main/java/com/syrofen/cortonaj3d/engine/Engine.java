/*
 * Wraps a VRML viewer core (context, view, Swing viewer component and navigator) and exposes it
 * through the Cortona interface, implemented by the inner CortonaImpl that getCortona returns.
 * After initialize, a Swing timer calls actionPerformed every 20 ms, and each tick validates the
 * scene graph, processes bindables, applies navigation and makes a frame. Nearly every call that
 * reads or changes the scene holds the Scene object's monitor, so API calls and frame ticks do not
 * interleave. AWT input is passed to registered listeners in the order they were added, and
 * Cortona events from the context are forwarded to a snapshot of registered listeners. Camera
 * fitting measures how far geometry reaches toward each of the four frustum sides and then
 * animates the camera to a pose that frames it. Offscreen 2D line drawings are produced by
 * collecting meshes into a 2D Renderer and drawing its polylines into a BufferedImage.
 */
package com.syrofen.cortonaj3d.engine;

import com.syrofen.cortonaj3d.api.BoundBox;
import com.syrofen.cortonaj3d.api.Cortona;
import com.syrofen.cortonaj3d.api.CortonaEvent;
import com.syrofen.cortonaj3d.api.CortonaEventListener;
import com.syrofen.cortonaj3d.api.LoadingListener;
import com.syrofen.cortonaj3d.api.ProjectionType;
import com.syrofen.cortonaj3d.api.RenderingMode;
import com.syrofen.cortonaj3d.api.SceneLoadedEvent;
import com.syrofen.cortonaj3d.core.Bounder;
import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Picker;
import com.syrofen.cortonaj3d.core.Scene;
import com.syrofen.cortonaj3d.core.View;
import com.syrofen.cortonaj3d.core.api.BindableNodesCollection;
import com.syrofen.cortonaj3d.core.api.Field;
import com.syrofen.cortonaj3d.core.api.Node;
import com.syrofen.cortonaj3d.core.api.NodeFactory;
import com.syrofen.cortonaj3d.core.api.NodesCollection;
import com.syrofen.cortonaj3d.core.behaviours.PickInfo;
import com.syrofen.cortonaj3d.core.util.ArrayT;
import com.syrofen.cortonaj3d.core.util.Frustum;
import com.syrofen.cortonaj3d.core.util.IntArray;
import com.syrofen.cortonaj3d.core.util.Pos;
import com.syrofen.cortonaj3d.core.util.Vec3f;
import com.syrofen.cortonaj3d.drawing2d.LineType;
import com.syrofen.cortonaj3d.drawing2d.Renderer;
import com.syrofen.cortonaj3d.vrml.nodes.Group;
import com.syrofen.cortonaj3d.vrml.nodes.Layer3D;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Proxy;
import java.util.LinkedList;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * Acts as the timer's ActionListener and as the context's Cortona event listener. run() repeats
 * the same frame step as actionPerformed in an endless loop, and initialize only starts the timer.
 */
public final class Engine implements Runnable, ActionListener, CortonaEventListener {
    private final Context m_context;
    private final View m_view;
    private final ViewerComponent m_viewerComponent;
    private final Navigator m_navigator;
    /**
     * Stays null until initialize runs, which is why shutdown checks it before use.
     */
    private Timer m_animator;
    private String m_sLastError;

    /**
     * Only getCortona constructs an engine. The context is built first because the view and the
     * viewer component both take it, and the navigator takes the finished component. Nothing is
     * registered here; initialize does that.
     */
    private Engine() {
        m_context = new Context();
        m_view = new View(m_context);
        m_viewerComponent = new ViewerComponent(m_context, m_view);
        m_navigator = new Navigator(m_viewerComponent);
    }

    /**
     * Runs after construction, so every final field is set before this is handed to the navigator,
     * the context and the timer. The navigator receives the component of the renderer that is
     * current at start-up.
     */
    private void initialize(){
        m_view.setContainer(m_viewerComponent);
        m_navigator.setEngine(this);
        m_navigator.whenRendererChanged(m_view.getRobThing().component());
        // Field initializers run before the constructor body, so this list already exists even
        // though it is declared further down. Holding its monitor matches the lock that
        // onCortonaEvent takes while it copies the listeners.
        synchronized (m_cortonaEventListeners) {
            m_context.setCortonaEventListener(this);
        }

        // javax.swing.Timer fires on the Swing event thread, so with a 20 ms delay the frame step
        // runs there at most about 50 times a second.
        m_animator = new Timer(20, this);
        m_animator.start();
    }

    /**
     * The engine is removed as a listener before the timer is stopped, so no further tick reaches
     * actionPerformed.
     */
    private void shutdown(){
        if (m_animator != null){
            m_animator.removeActionListener(this);
            m_animator.stop();
        }
    }

    protected void setLastError(String error){
        m_sLastError = error;
    }

    /**
     * Every call builds a separate engine with its own context, view and running timer. The
     * returned facade is bound to that engine through engine.new.
     */
    public static Cortona getCortona() {
        Engine engine = new Engine();
        engine.initialize();
        return engine.new CortonaImpl();
    }

    /**
     * Never returns. A runtime exception from one pass is logged as an error, and any other
     * Throwable only at trace level, and the next pass then starts. An interrupt during the 10 ms
     * sleep is logged as fatal but does not end the loop.
     */
    public void run() {
        while(true){
            // The scene is fetched on every pass instead of being cached, so the lock and the
            // frame always follow whatever scene the context returns at that moment.
            Scene scene = m_context.getScene();
            synchronized(scene) {
            try{
                scene.validateGraph();
                scene.processBindables();
                m_navigator.navigate(scene);
                scene.makeFrame(m_view);
            } catch(RuntimeException ex){
                Log.error("Runtime exception occurred.", ex);
            } catch(Throwable t){
                Log.trace("Uncaught exception in the Cortona main thread", t);
            }
            }

            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
                Log.fatal("Cortona main thread has been interrupted", ex);
            }
        }
    }

    /**
     * Same four steps as run(), but nothing is caught here: a runtime exception goes to the thread
     * that fires the timer. The method holds the engine's monitor and then the scene's monitor.
     */
    public synchronized void actionPerformed(ActionEvent e) {
        Scene scene = m_context.getScene();
        synchronized(scene) {
            scene.validateGraph();
            scene.processBindables();
            m_navigator.navigate(scene);
            scene.makeFrame(m_view);
        }
    }

    /**
     * Listeners are called in the order they were added, and the loop stops as soon as one of them
     * consumes the event. For example, with three listeners where the second consumes a press, the
     * third never sees it. Events with other IDs, such as drags, match no case and call nothing.
     * The list copies on write, so iteration runs over a snapshot.
     */
    public void dispatchMouseEvent(MouseEvent e){
        int id = e.getID();
        for(MouseListener listener : m_mouseListeners){
            switch(id){
                case MouseEvent.MOUSE_CLICKED:
                    listener.mouseClicked(e);
                    break;
                case MouseEvent.MOUSE_PRESSED:
                    listener.mousePressed(e);
                    break;
                case MouseEvent.MOUSE_RELEASED:
                    listener.mouseReleased(e);
                    break;
                case MouseEvent.MOUSE_ENTERED:
                    listener.mouseEntered(e);
                    break;
                case MouseEvent.MOUSE_EXITED:
                    listener.mouseExited(e);
                    break;
            }
            if (e.isConsumed())
                return;
        }
    }

    /**
     * Same stop-on-consume rule as dispatchMouseEvent, but it handles only moved and dragged
     * events.
     */
    public void dispatchMouseMotionEvent(MouseEvent e){
        int id = e.getID();
        for(MouseMotionListener listener : m_mouseMotionListeners){
            switch(id){
                case MouseEvent.MOUSE_MOVED:
                    listener.mouseMoved(e);
                    break;
                case MouseEvent.MOUSE_DRAGGED:
                    listener.mouseDragged(e);
                    break;
            }
            if (e.isConsumed())
                return;
        }
    }

    /**
     * There is no ID switch: every listener is offered every wheel event until one consumes it.
     */
    public void dispatchMouseWheelEvent(MouseWheelEvent e){
        for(MouseWheelListener listener : m_mouseWheelListeners){
            listener.mouseWheelMoved(e);
            if (e.isConsumed())
                return;
        }
    }

    /**
     * Typed, pressed and released events each go to the matching listener method, and dispatch
     * stops at the first listener that consumes the event.
     */
    public void dispatchKeyEvent(KeyEvent e){
        int id = e.getID();
        for(KeyListener listener : m_keyListeners){
            switch(id){
                case KeyEvent.KEY_TYPED:
                    listener.keyTyped(e);
                    break;
                case KeyEvent.KEY_PRESSED:
                    listener.keyPressed(e);
                    break;
                case KeyEvent.KEY_RELEASED:
                    listener.keyReleased(e);
                    break;
            }
            if (e.isConsumed())
                return;
        }
    }

    /**
     * Unlike the other dispatchers, this one has no consumed check, so every focus listener is
     * called.
     */
    public void dispatchFocusEvent(FocusEvent e){
        int id = e.getID();
        for(FocusListener listener : m_focusListeners){
            switch(id){
                case FocusEvent.FOCUS_GAINED:
                    listener.focusGained(e);
                    break;
                case FocusEvent.FOCUS_LOST:
                    listener.focusLost(e);
                    break;
            }
        }
    }

    /**
     * A loaded scene first invalidates the navigator's rotation center, and this happens even when
     * no listeners are registered. The listeners are copied under the lock and called after it is
     * released, so a listener can add or remove listeners without changing the current pass. Such
     * changes apply from the next event.
     */
    public void onCortonaEvent(CortonaEvent event) {
        if (event instanceof SceneLoadedEvent)
            m_navigator.invalidateRotationCenter();

        int size;
        CortonaEventListener[] listeners;
        synchronized(m_cortonaEventListeners){
            size = m_cortonaEventListeners.size();
            if (size == 0)
                return;
            listeners = m_cortonaEventListeners.toArray(new CortonaEventListener[size]);
        }

        for (int i = 0; i < size; ++i){
            listeners[i].onCortonaEvent(event);
        }
    }

    /**
     * Guarded by its own monitor, which initialize, onCortonaEvent and the add and remove methods
     * in CortonaImpl all take.
     */
    private final LinkedList<CortonaEventListener> m_cortonaEventListeners = new LinkedList<CortonaEventListener>();
    private final CopyOnWriteArrayList<MouseListener> m_mouseListeners = new CopyOnWriteArrayList<MouseListener>();
    private final LinkedList<MouseMotionListener> m_mouseMotionListeners = new LinkedList<MouseMotionListener>();
    private final LinkedList<MouseWheelListener> m_mouseWheelListeners = new LinkedList<MouseWheelListener>();
    private final LinkedList<KeyListener> m_keyListeners = new LinkedList<KeyListener>();
    private final LinkedList<FocusListener> m_focusListeners = new LinkedList<FocusListener>();

    /**
     * Gives the fitting code one way to run geometry through a Bounder, whether the source is the
     * whole layer, one node or an array of nodes.
     */
    private abstract class Traversable {
        abstract void traverseGeometry(Bounder bounder);
    }

    /**
     * Builds a 12-value position from beg and dir, inverts it, and pushes the inverse around the
     * traversal so the bounder gathers geometry in that measuring frame. The push and pop are
     * paired. The result is the largest Z of the gathered box, that is, how far the geometry
     * reaches along the frame's Z axis.
     */
    private static float getExtremeLength(float beg[], float dir[], Traversable something) {
        float[] measurePos = new float[12];
        Pos.makeOrtZCodirect(beg, dir, measurePos);
        float cspos[] = Pos.invert(measurePos);

        Bounder bounder = new Bounder();
        bounder.pushPositionableNode(null, cspos);
        something.traverseGeometry(bounder);
        bounder.popPositionableNode();

        return bounder.getBBMax()[2];
    }

    /**
     * Takes no lock itself; the fit methods in CortonaImpl call it while holding the scene
     * monitor. The half view tangent is widened along the longer side of the view. For example,
     * with a view tangent of 1.0 and an 800x400 view, wide_tan is 0.5*800/400 = 1.0 and high_tan
     * stays 0.5. A view with a zero side returns a fixed 12-value array, which avoids the division
     * by zero.
     */
    float[] getFitSomethingCameraPosition(Traversable something) {
        Scene scene = m_view.getContext().getScene();
        Layer3D layer = scene.getLayer();
        Frustum frustum = layer.getFrustum(m_view);
        float wide_tan = 0.5f * frustum.getViewTan();
        float high_tan = wide_tan;

        float cx = m_view.getWidth();
        float cy = m_view.getHeight();
        if(cx > cy){
            if(cy == 0)
                return new float[]{0,0,0, 1,0,0, 0,1,0, 0,0,1};
            wide_tan = wide_tan * cx / cy;
        } else {
            if(cx == 0)
                return new float[]{0,0,0, 1,0,0, 0,1,0, 0,0,1};
            high_tan = high_tan * cy / cx;
        }

        float[] camera = layer.getCameraPosition().clone();
        float[] normal = new float[3];
        float[] extreme = new float[4];
        // Each side gets a normal built in camera space from that side's tangent. The normal is
        // turned into world space with the camera pose, normalized, and used to measure how far
        // the geometry reaches past that side.
        for (int i = 0; i < 4; i++) {
            switch(i){
                case 0: // top
                    normal = new float[] {0, 1, high_tan}; break;
                case 1: // bottom
                    normal = new float[] {0, -1, high_tan}; break;
                case 2: // left
                    normal = new float[] {-1, 0, wide_tan}; break;
                case 3: // right
                    normal = new float[] {1, 0, wide_tan}; break;
            }
            Pos.vecToBas(camera, normal);
            Vec3f.normalize(normal);
            extreme[i] = getExtremeLength(camera, normal, something);
        }
        // The horizontal and vertical shifts come from the imbalance between opposite sides, and
        // the distance comes from their sum, using whichever axis needs more room. For example,
        // with right 3, left 1 and wide_alpha at 45 degrees, the x term is 2/0.707, about 2.83,
        // before scaling.
        float wide_alpha = (float)Math.atan(wide_tan);
        float high_alpha = (float)Math.atan(high_tan);
        float offset[] = {
            (extreme[3]-extreme[2])/(float)Math.cos(wide_alpha),
            (extreme[0]-extreme[1])/(float)Math.cos(high_alpha),
            Math.max((extreme[3]+extreme[2])/(float)Math.sin(wide_alpha),
                        (extreme[0]+extreme[1])/(float)Math.sin(high_alpha))
        };
        // The offset is scaled by 0.5 divided by the length of the camera array's first three
        // values. It is then turned into world space and added to those values, and finally
        // re-expressed against the layer's inverse viewpoint position.
        float cameraModule = Vec3f.length(camera, 3);
        Vec3f.multiply(offset, 0.5f/cameraModule);
        Pos.vecToBas(camera, offset);
        Vec3f.add(camera, offset, camera);
        Pos.posToBas(layer.getViewpointPositionI(), camera);
        return camera;
    }

    /**
     * The anonymous Traversable reads the scene's layer only when traversal runs, so it measures
     * the layer current at that time.
     */
    private float[] getFitSceneCameraPosition() {
        final Scene scene = m_view.getContext().getScene();
        Traversable traversable = new Traversable() {

            void traverseGeometry(Bounder bounder) {
                scene.getLayer().traverseLayerGeometry(bounder);
            }
        };
        return getFitSomethingCameraPosition(traversable);
    }

    /**
     * Each element must be a core Node instance; any other implementation fails with
     * ClassCastException when traversal runs.
     */
    private float[] getFitCameraPosition(final Node[] nodes) {
        Traversable traversable = new Traversable() {

            void traverseGeometry(Bounder bounder) {
                for (int i = 0; i < nodes.length; i++)
                    ((com.syrofen.cortonaj3d.core.Node) nodes[i]).traverseGeometry(bounder);
            }
        };
        return getFitSomethingCameraPosition(traversable);
    }

    private float[] getFitCameraPosition(final Node node) {
        Traversable traversable = new Traversable(){

            void traverseGeometry(Bounder bounder) {
                ((com.syrofen.cortonaj3d.core.Node)node).traverseGeometry(bounder);
            }
        };
        return getFitSomethingCameraPosition(traversable);
    }

    /**
     * Animates from the layer's current navigation position to the target pose instead of jumping
     * there.
     */
    private void fitToPos(float[] fto){
        Scene scene = m_view.getContext().getScene();
        Layer3D layer = scene.getLayer();
        float from[] = layer.navigationPosition();
        layer.startCameraAnimation(from, fto);
    }

    /**
     * White RGB canvas with antialiasing. Contours are drawn in black first, and then ribs and
     * external lines are drawn in gray over them.
     */
    private BufferedImage draw2dImage(Renderer renderer2d, int width, int height){
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, width, height);

        graphics.setColor(Color.BLACK);
        graphics.setBackground(Color.WHITE);

        graphics.setPaint(Color.BLACK);
        drawPolyline(renderer2d, LineType.LT_CONTOUR, graphics, height);

        graphics.setPaint(Color.GRAY);
        drawPolyline(renderer2d, LineType.LT_RIB, graphics, height);

        graphics.setPaint(Color.GRAY);
        drawPolyline(renderer2d, LineType.LT_EXTERNAL, graphics, height);
        return image;
    }

    /**
     * polylines holds one vertex count per polyline, and coords holds every vertex of every
     * polyline in sequence, with k walking through them. For counts [3,2], the first polyline uses
     * coords 0 to 2 and draws 0-1 and 1-2, and the second uses 3 to 4 and draws 3-4. A count of 1
     * uses one coordinate and draws nothing. Coordinates are truncated to int, and y is flipped
     * against the image height.
     */
    private void drawPolyline(Renderer renderer2d, LineType lineType, Graphics2D graphics, int height){
        IntArray polylines = renderer2d.getPolylines(lineType);
        if (polylines.isEmpty())
            return;

        ArrayT<float[]> coords = renderer2d.getPolylineCoords(lineType);
        int[] from = new int[2];
        int[] to = new int[2];
        float[] point;
        int k = 0;

        for (int i = 0; i < polylines.size(); i++) {
            point = coords.getAt(k++);
            from[0] = (int)point[0];
            from[1] = (int)point[1];
            for (int j = 1; j < polylines.getAt(i); j++, k++) {
                point = coords.getAt(k);
                to[0] = (int)point[0];
                to[1] = (int)point[1];
                graphics.drawLine(from[0], (height - from[1]), to[0], (height - to[1]));
                System.arraycopy(to, 0, from, 0, 2);
            }
        }
    }

    private static final int SIDE_UP = 0;
    private static final int SIDE_DOWN = 1;
    private static final int SIDE_LEFT = 2;
    private static final int SIDE_RIGHT = 3;

    /**
     * The facade returned by getCortona. Its single picker and PickInfo keep the result of the
     * most recent pick call, which is what getPickedNormal, getPickedPoint and getPickedNodes read
     * back.
     */
    private final class CortonaImpl implements Cortona {
        private final Picker m_picker = new Picker();
        private final PickInfo m_pickInfo = new PickInfo();

        /**
         * The trace message uses the part of the default Object.toString after '@', which is the
         * hexadecimal identity hash.
         */
        public CortonaImpl() {
            if (Log.isTraceEnabled()){
                String message = String.format("%s instance @%s created", getViewerName(), toString().split("@")[1]);
                Log.trace(message);
            }
        }

        public JComponent getJComponent() {
            return m_viewerComponent;
        }
        public String getViewerName() {
            return "Cortona";
        }
        public String getVersion() {
            return "3.10.41";
        }
        /**
         * Marks the context for redraw so the new glass pane shows up on a later frame.
         */
        public void setGlassPane(Component glassPane) {
            m_view.setGlassPane(glassPane);
            m_context.setNeedRedraw();
        }
        /**
         * The Bounder itself is returned as the BoundBox. The node must be a core Node instance or
         * the cast throws.
         */
        public BoundBox getBounds(Node node) {
            Bounder bounder = new Bounder();
            Scene scene = m_context.getScene();
            synchronized(scene){
                ((com.syrofen.cortonaj3d.core.Node)node).traverseGeometry(bounder);
            }
            return bounder;
        }
        public BoundBox getBounds(Node[] nodes) {
            return getBounds(nodes, null);
        }
        /**
         * A non-null position is pushed around the traversal so that the bounds are gathered in
         * that frame. A new temporary Group is created on each call so that every node is
         * traversed as the children of one group.
         */
        public BoundBox getBounds(Node[] nodes, float[] position) {
            Bounder bounder = new Bounder();
            if (position != null)
                bounder.pushPositionableNode(null, position);
            Scene scene = m_context.getScene();
            synchronized(scene){
                Group group = (Group) com.syrofen.cortonaj3d.core.Node.createInstance("Group", m_context);
                for (int i = 0; i < nodes.length; i++){
                    group.children.add((com.syrofen.cortonaj3d.core.Node) nodes[i]);
                }
                group.traverseGeometry(bounder);
            }
            if (position != null)
                bounder.popPositionableNode();

            return bounder;
        }
        /**
         * Same temporary-group approach as the array version, but without an optional frame.
         */
        public BoundBox getBounds(NodesCollection nodes) {

            Bounder bounder = new Bounder();
            Scene scene = m_context.getScene();
            synchronized(scene){
                Group group = (Group)com.syrofen.cortonaj3d.core.Node.createInstance("Group", m_context);
                for (int i = 0; i < nodes.getCount(); i++){
                    group.children.add((com.syrofen.cortonaj3d.core.Node) nodes.getItem(i));
                }
                group.traverseGeometry(bounder);
            }
            return bounder;
        }
        public BoundBox getSceneBounds() {
            return getSceneBounds(null);
        }
        /**
         * A non-null position is pushed and later popped around the layer traversal, as in
         * getBounds with a position.
         */
        public BoundBox getSceneBounds(float[] position) {
            Bounder bounder = new Bounder();
            if (position != null)
                bounder.pushPositionableNode(null, position);
            Scene scene = m_context.getScene();
            synchronized(scene){
                Layer3D layer = scene.getLayer();
                layer.traverseLayerGeometry(bounder);
            }
            if (position != null)
                bounder.popPositionableNode();

            return bounder;
        }
        public boolean setNavigationMode(int mode) {
            return m_navigator.setNavigationMode(mode);
        }
        public boolean setNavigationType(int type) {
            return m_navigator.setNavigationType(type);
        }
        public int getNavigationMode() {
            return m_navigator.getNavigationMode();
        }
        public int getNavigationType() {
            return m_navigator.getNavigationType();
        }
        public float getNavigationSpeed() {
            return m_navigator.getNavigationSpeed();
        }
        public void setNavigationSpeed(float speed) {
            m_navigator.setNavigationSpeed(speed);
        }
        public float getNavigationSpeedFactor() {
            return m_navigator.getNavigationSpeedFactor();
        }
        public void setNavigationSpeedFactor(float speedFactor) {
            m_navigator.setNavigationSpeedFactor(speedFactor);
        }
        public float getNavigationRotationalSpeedFactor() {
            return m_navigator.getNavigationRotationalSpeedFactor();
        }
        public void setNavigationRotationalSpeedFactor(float speedFactor) {
            m_navigator.setNavigationRotationalSpeedFactor(speedFactor);
        }
        /**
         * Reads the scene's statistics under the scene lock, so the value is never taken in the
         * middle of a frame step.
         */
        public float getCurrentNavigationSpeed() {
            Scene scene = m_context.getScene();
            synchronized(scene) {
                return scene.getViewerStatistics().getNavigationSpeed();
            }
        }
        public void setCameraPosition(float[] position) {
            Scene scene = m_context.getScene();
            synchronized(scene){
                scene.getLayer().setCameraPosition(position);
            }
        }
        /**
         * Returns a copy, so changing the array does not move the camera.
         */
        public float[] getCameraPosition() {
            Scene scene = m_context.getScene();
            synchronized(scene){
                return scene.getLayer().getCameraPosition().clone();
            }
        }
        /**
         * The lock covers both computing the target and starting the animation, so the scene
         * cannot change between the two.
         */
        public void fitToNode(Node node) {
            synchronized(m_context.getScene()){
                fitToPos(getFitCameraPosition(node));
            }
        }

        public void fitToNodes(Node[] nodes) {
            synchronized(m_context.getScene()){
                fitToPos(getFitCameraPosition(nodes));
            }
        }

        /**
         * Unlike the node fits, this also invalidates the rotation center, after the scene lock
         * has been released.
         */
        public void fitToScene() {
            synchronized(m_context.getScene()){
                fitToPos(getFitSceneCameraPosition());
            }
            m_navigator.invalidateRotationCenter();
        }
        public void goTo(float x, float y) {
            Scene scene = m_context.getScene();
            synchronized(scene){
                m_navigator.goTo(scene, x, y);
            }
        }
        public void alignViewpoint() {
            Scene scene = m_context.getScene();
            synchronized(scene){
                m_navigator.alignViewpoint(scene);
            }
        }
        /**
         * Resets the navigation position to identity, then runs navigation and a viewpoint update
         * so the camera reflects the reset without waiting for a frame.
         */
        public void restoreViewpoint(){
            m_navigator.setNavigationPos(Pos.makeIdentity(), m_context.getScene());
            refreshCameraPosition();
        }
        /**
         * Works on the bindables collection of type 3. With fewer than two entries there is
         * nothing to switch to. There is no wrap-around: with three entries and the active one at
         * index 2, nothing changes. After a switch, validateScene builds a frame right away.
         */
        public void nextViewpoint(){
            BindableNodesCollection viewpoints = m_context.getScene().getBindables(3);
            int count = viewpoints.getCount();
            if (count < 2)
                return;
            int activeIndex = viewpoints.indexOf(viewpoints.getActive());
            if (activeIndex +1 < count){
                viewpoints.setActive(viewpoints.getItem(activeIndex +1));
                validateScene();
            }
        }

        /**
         * Mirror of nextViewpoint. At index 0 nothing changes, because there is no wrap to the
         * last entry.
         */
        public void previousViewpoint(){
            BindableNodesCollection viewpoints = m_context.getScene().getBindables(3);
            int count = viewpoints.getCount();
            if (count < 2)
                return;
            int activeIndex = viewpoints.indexOf(viewpoints.getActive());
            if (activeIndex > 0){
                viewpoints.setActive(viewpoints.getItem(activeIndex -1));
                validateScene();
            }
        }

        /**
         * Uses the current projection type, no explicit camera position and -1 for the field of
         * view.
         */
        public RenderedImage getRenderedImage(){
            return getRenderedImage(getProjectionType(), null, -1);
        }
        public RenderedImage getRenderedImage(int projectionType, float[] cameraPosition){
            return getRenderedImage(projectionType, cameraPosition, -1);
        }
        /**
         * A frame is made first, so the image reflects the current scene state. The projection
         * type is reduced to a single flag: only ORTHOGONAL selects an orthogonal camera.
         */
        public RenderedImage getRenderedImage(int projectionType, float[] cameraPosition, float fieldOfView) {
            Scene scene = m_context.getScene();
            synchronized(scene){
                scene.makeFrame(m_view);
                // A field of view of -1 means the layer's own value is used.
                return scene.getRenderedImage(projectionType == ProjectionType.ORTHOGONAL, cameraPosition, fieldOfView);
            }
        }
        /**
         * Always perspective, with no explicit camera position and the layer's field of view.
         */
        public RenderedImage getRenderedImage(int width, int height) {
            Scene scene = m_context.getScene();
            synchronized(scene){
                scene.makeFrame(m_view);
                return scene.getRenderedImage(width, height, false, null, -1);
            }
        }
        public RenderedImage getRenderedImage(int width, int height, int projectionType, float[] cameraPosition){
            Scene scene = m_context.getScene();
            synchronized(scene){
                scene.makeFrame(m_view);
                return scene.getRenderedImage(width, height, projectionType == ProjectionType.ORTHOGONAL, cameraPosition, -1);
            }
        }
        public RenderedImage getRenderedImage(int width, int height, int projectionType, float[] cameraPosition, float fieldOfView) {
            Scene scene = m_context.getScene();
            synchronized(scene){
                scene.makeFrame(m_view);
                return scene.getRenderedImage(width, height, projectionType == ProjectionType.ORTHOGONAL, cameraPosition, fieldOfView);
            }
        }
        /**
         * Coordinates are truncated to int. The result also stays in m_pickInfo and the picker for
         * the getPicked methods, which read it without taking the scene lock.
         */
        public Node[] pick(float x, float y) {
            Scene scene = m_context.getScene();
            synchronized(scene){
                m_picker.pick(scene, m_view, (int)x, (int)y, m_pickInfo);
                return m_picker.getPickedChainCopy();
            }
        }
        /**
         * Returns a normalized copy of the stored normal, so the stored PickInfo is not changed.
         */
        public float[] getPickedNormal() {
            return Vec3f.normalizeCopy(m_pickInfo.normal);
        }
        public float[] getPickedPoint() {
            return m_pickInfo.coord.clone();
        }
        public Node[] getPickedNodes() {
            return m_picker.getPickedChainCopy();
        }
        public void addSkipNode(Node node) {
            m_picker.addSkipNode((com.syrofen.cortonaj3d.core.Node)node);
        }
        public void clearSkipNodes() {
            m_picker.clearSkipNodes();
        }
        public boolean removeSkipNode(Node node) {
            return m_picker.removeSkipNode((com.syrofen.cortonaj3d.core.Node)node);
        }
        /**
         * Copies the picker's Object array into a Node array; every element must be a Node or the
         * cast throws.
         */
        public Node[] getSkipNodes() {
            Object[] nodes = m_picker.getSkipNodesArray();
            Node[] skipNodes = new Node[nodes.length];
            for (int i = 0; i < nodes.length; i++) {
                skipNodes[i] = (Node)nodes[i];
            }
            return skipNodes;
        }
        public boolean isSkipNode(Node node) {
            return m_picker.isSkipNode((com.syrofen.cortonaj3d.core.Node)node);
        }
        public String[] getAvailableRenderers() {
            return m_context.getAvailableRenderers();
        }
        public int getCurrentRenderer() {
            return m_context.getCurrentRenderer();
        }
        /**
         * Selecting the renderer that is already current returns at once. Otherwise the view
         * reacts to the switch first, and then the navigator is given the view's new component, so
         * input follows the new renderer.
         */
        public void setCurrentRenderer(int index) {
            if (m_context.getCurrentRenderer() == index)
                return;
            synchronized(m_context.getScene()) {
                m_context.setCurrentRenderer(index);
                m_view.whenRendererChanged();
                m_navigator.whenRendererChanged(m_view.getRobThing().component());
            }
        }
        /**
         * The names are compared ignoring case, and the first match wins. A name that matches
         * nothing leaves the renderer unchanged.
         */
        public void setCurrentRenderer(String rendererName) {
            for (int i = 0; i < getAvailableRenderers().length; i++){
                if (rendererName.equalsIgnoreCase(getAvailableRenderers()[i])){
                    setCurrentRenderer(i);
                    break;
                }
            }
        }
        public int getRenderingMode() {
            return m_view.getRobThing().renderingStyle();
        }
        public void setRenderingMode(int mode) {
            // Only SHADING and WIRE_FRAME are accepted; any other mode throws.
            if (mode == RenderingMode.SHADING || mode == RenderingMode.WIRE_FRAME)
                m_view.getRobThing().setRenderingStyle(mode);
            else
                throw new UnsupportedOperationException("Not supported yet.");
        }
        public int getProjectionType() {
            return m_context.getScene().isOrthogonalCameraEnabled() ? ProjectionType.ORTHOGONAL : ProjectionType.PERSPECTIVE;
        }
        /**
         * Only PERSPECTIVE and ORTHOGONAL are accepted; any other value throws.
         */
        public void setProjectionType(int type) {
            if (type != ProjectionType.PERSPECTIVE && type != ProjectionType.ORTHOGONAL)
                throw new IllegalArgumentException();
            m_context.getScene().enableOrthogonalCamera(type == ProjectionType.ORTHOGONAL);
        }


        public float getCurrentFrameRate() {
            return m_context.getScene().getViewerStatistics().getFrameRate();
        }

        /**
         * The point is moved into the camera's frame, and points with z above 0.001 are rejected.
         * Points in front have negative z, which makes k negative. For example, with an 800x600
         * component, viewTan 1 and p = (1, 0.5, -2): k = 600/-2 = -300, x = 400+300 = 700 and y =
         * 300-150 = 150, so y counts downward.
         */
        public boolean getPointProjection(float[] point3d, float[] point2d) {
            float p[] = point3d.clone();
            float cameraPosition[] = getCameraPosition();
            Pos.pntToObj(cameraPosition, p);
            if(p[2] > 0.001)
                return false;

            Layer3D layer = m_context.getScene().getLayer();
            float viewTan = layer.getFrustum().getViewTan();
            int width = m_viewerComponent.getWidth();
            int height = m_viewerComponent.getHeight();
            float k = Math.min(width, height)/(p[2]*viewTan);
            point2d[0] = 0.5f * width - p[0] * k;
            point2d[1] = 0.5f * height + p[1] * k;
            return true;
        }

        public boolean isHeadlightEnabled() {
            return m_context.getScene().isHeadlightEnabled();
        }

        public void enableHeadlight(boolean enable) {
            m_context.getScene().enableHeadlight(enable);
        }

        /**
         * A null or empty URL throws. Otherwise the single URL is wrapped in a list for the
         * context.
         */
        public void createVrmlFromUrl(String url, LoadingListener listener) {
            if (url == null || url.isEmpty())
                throw new IllegalArgumentException();
            ArrayT<String> urls = new ArrayT<String>();
            urls.add(url);
            m_context.createVrmlFromUrl(urls, listener);
        }

        /**
         * Returns null rather than an empty array when the stream produces no nodes.
         */
        public Node[] createVrmlFromStream(InputStream stream) {
            if (stream == null)
                throw new IllegalArgumentException();
            ArrayT<com.syrofen.cortonaj3d.core.Node> nodesArray = new ArrayT<com.syrofen.cortonaj3d.core.Node>();
            Scene scene = m_context.getScene();
            synchronized(scene){
                scene.createVrmlFromStream(stream, false, nodesArray);
            }
            if (nodesArray.isEmpty())
                return null;
            Node[] nodes = new Node[nodesArray.size()];
            for (int i = 0; i < nodesArray.size(); i++)
                nodes[i] = (Node)nodesArray.getAt(i);
            return nodes;
        }

        /**
         * Null is ignored. Adding takes the same lock that onCortonaEvent uses for its snapshot,
         * so a listener added during dispatch first hears the next event.
         */
        public void addCortonaEventListener(CortonaEventListener listener) {
            if (listener == null)
                return;
            synchronized(m_cortonaEventListeners){
                m_cortonaEventListeners.add(listener);
            }
        }

        public void removeCortonaEventListener(CortonaEventListener listener) {
            if (listener == null)
                return;
            synchronized(m_cortonaEventListeners){
                m_cortonaEventListeners.remove(listener);
            }
        }

        public synchronized void notifyCortonaEvent(CortonaEvent e) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        /**
         * Same as createVrmlFromStream but parses a string, and there is no null check on the
         * argument.
         */
        public Node[] createVrmlFromString(String syntax) {
            ArrayT<com.syrofen.cortonaj3d.core.Node> nodesArray = new ArrayT<com.syrofen.cortonaj3d.core.Node>();
            Scene scene = m_context.getScene();
            synchronized(scene){
                scene.createVrmlFromString(syntax, false, nodesArray);
            }
            if (nodesArray.isEmpty())
                return null;
            Node[] nodes = new Node[nodesArray.size()];
            for (int i = 0; i < nodesArray.size(); i++)
                nodes[i] = (Node)nodesArray.getAt(i);
            return nodes;            
        }

        /**
         * Runs navigation and a viewpoint update without making a frame.
         */
        private void refreshCameraPosition(){
            Scene scene = m_context.getScene();
            synchronized(scene) {
                m_navigator.navigate(scene);
                scene.getLayer().updateViewpoint();
            }
        }

        /**
         * Runs only navigation and frame making, not graph validation or bindable processing as
         * the timer tick does. Java monitors are reentrant, so callers that already hold the scene
         * lock can call this.
         */
        public void validateScene(){
            Scene scene = m_context.getScene();
            synchronized(scene) {
                m_navigator.navigate(scene);
                scene.makeFrame(m_view);
            }
        }

        /**
         * The factory and lookup calls below all hold the scene lock, so they cannot run in the
         * middle of a frame step.
         */
        public Node createNode(String typeName) {
            Scene scene = m_context.getScene();
            synchronized(scene) {
                return scene.createNode(typeName);
            }
        }

        public Field createField(int type) {
            Scene scene = m_context.getScene();
            synchronized(scene) {
                return scene.createField(type);
            }
        }

        public Field createField(String typeName) {
            Scene scene = m_context.getScene();
            synchronized(scene) {
                return scene.createField(typeName);
            }
        }

        public BindableNodesCollection getBindables(int type) {
            Scene scene = m_context.getScene();
            synchronized(scene) {
                return scene.getBindables(type);
            }
        }

        public NodesCollection getRootNodes() {
            Scene scene = m_context.getScene();
            synchronized(scene) {
                return scene.getRootNodes();
            }
        }

        public Node getNodeByName(String name) {
            Scene scene = m_context.getScene();
            synchronized(scene) {
                return scene.getNodeByName(name);
            }
        }

        public void addRoute(Node origin, String eventOut, Node destination, String eventIn) {
            Scene scene = m_context.getScene();
            synchronized(scene) {
                scene.addRoute(origin, eventOut, destination, eventIn);
            }
        }

        public void removeRoute(Node origin, String eventOut, Node destination, String eventIn) {
            Scene scene = m_context.getScene();
            synchronized(scene) {
                scene.removeRoute(origin, eventOut, destination, eventIn);
            }
        }

        public void clearScene() {
            Scene scene = m_context.getScene();
            synchronized(scene) {
                scene.clearScene();
            }
        }

        /**
         * The base URL is cleared before the single URL is loaded under the scene lock.
         */
        public void loadScene(String url) {
            ArrayT<String> urls = new ArrayT<String>();
            urls.add(url);
            Scene scene = m_context.getScene();
            synchronized(scene) {
                scene.setBaseUrl(null);
                scene.load(null, urls);
            }
        }

        public void loadSceneFromString(String vrml) {
            loadSceneFromString(vrml, null);
        }

        /**
         * The string is encoded as UTF-8 and sent through the stream path. Every Java platform
         * must support UTF-8, so the catch is not expected to run.
         */
        public void loadSceneFromString(String vrml, String baseUrl) {
            try {
                loadSceneFromStream(new ByteArrayInputStream(vrml.getBytes("UTF-8")), baseUrl);
            } catch (UnsupportedEncodingException ex) {
                Log.error(ex.getMessage(), ex);
            }
        }

        /**
         * The read and the first frame happen under one hold of the scene lock, so no other locked
         * call runs between them.
         */
        public void loadSceneFromStream(InputStream inputStream, String baseUrl) {
            Scene scene = m_context.getScene();
            synchronized(scene) {
                scene.read(inputStream, baseUrl);
                validateScene();
            }
        }

        /**
         * Unlike most calls here, this one and the node factory methods below do not take the
         * scene lock.
         */
        public String[] getKnownNodeTypes() {
            return m_context.getScene().getKnownNodeTypes();
        }

        public NodeFactory getNodeFactory(String typeName) {
           return m_context.getScene().getNodeFactory(typeName);
        }

        public NodeFactory createNodeFactory(String vrmlSyntax, String baseUrl) {
            return m_context.getScene().createNodeFactory(vrmlSyntax, baseUrl);
        }

        public NodeFactory createNodeFactory(InputStream stream, String baseUrl) {
            return m_context.getScene().createNodeFactory(stream, baseUrl);
        }

        /**
         * These lists are guarded by the CortonaImpl monitor, but the dispatch methods iterate
         * them without it. The mouse listener list copies on write, so its dispatch iterates a
         * snapshot; changes to the other lists from other threads must therefore happen while no
         * dispatch is running.
         */
        public synchronized void addMouseListener(MouseListener listener){
            if (listener != null)
                m_mouseListeners.add(listener);
        }
        public synchronized void removeMouseListener(MouseListener listener){
            if (listener != null)
                m_mouseListeners.remove(listener);
        }

        public synchronized void addMouseMotionListener(MouseMotionListener listener){
            if (listener != null)
                m_mouseMotionListeners.add(listener);
        }
        public synchronized void removeMouseMotionListener(MouseMotionListener listener){
            if (listener != null)
                m_mouseMotionListeners.remove(listener);
        }

        public synchronized void addMouseWheelListener(MouseWheelListener listener){
            if (listener != null)
                m_mouseWheelListeners.add(listener);
        }
        public synchronized void removeMouseWheelListener(MouseWheelListener listener){
            if (listener != null)
                m_mouseWheelListeners.remove(listener);
        }

        public synchronized void addKeyListener(KeyListener listener){
            if (listener != null)
                m_keyListeners.add(listener);
        }
        public synchronized void removeKeyListener(KeyListener listener){
            if (listener != null)
                m_keyListeners.remove(listener);
        }

        public synchronized void addFocusListener(FocusListener listener){
            if (listener != null)
                m_focusListeners.add(listener);
        }
        public synchronized void removeFocusListener(FocusListener listener){
            if (listener != null)
                m_focusListeners.remove(listener);
        }

        public void setProxy(Proxy proxy) {
            m_context.setProxy(proxy);
        }
        public String getRenderingSystem() {
            return m_context.getRenderWorkshop().getRenderingSystem();
        }

        public float getScaleFactor() {
            Scene scene = m_context.getScene();
            synchronized(scene){
                return scene.getLayer().getScaleFactor();
            }
        }

        /**
         * The scale factor is written under the scene lock, so it changes only between frame
         * steps.
         */
        public void setScaleFactor(float value) {
            Scene scene = m_context.getScene();
            synchronized(scene){
                scene.getLayer().setScaleFactor(value);
            }
        }

        /**
         * Under the scene lock, transport is stopped, the scene is cleared and the renderer is
         * switched by name, which does nothing if no renderer has that name. Engine.this is needed
         * because this method's own name shadows the engine's shutdown, which stops the timer
         * after the lock is released.
         */
        public void shutdown() {
            Scene scene = m_context.getScene();
            synchronized(scene){
                m_context.shutdownTransport();
                scene.clear();
                setCurrentRenderer("Software Renderer");
            }
            Engine.this.shutdown();
        }

        /**
         * Uses the viewer component's current size.
         */
        public RenderedImage getRenderedImage2D() {
            return getRenderedImage2D(getJComponent().getWidth(), getJComponent().getHeight());
        }

        public RenderedImage getRenderedImage2D(int width, int height) {
            return getRenderedImage2D(width, height, null);
        }

        public RenderedImage getRenderedImage2D(int width, int height, float[] cameraPosition) {
            return getRenderedImage2D(width, height, cameraPosition, -1);
        }
        
        /**
         * A null camera falls back to a copy of the layer's camera, and a field of view of zero or
         * less, including the default -1, falls back to the layer's value. For example, an 800x600
         * image with a 90 degree field of view gives tan(45 degrees) = 1 and a focus of 600/1/2 =
         * 300. The principal point uses integer halves of the size.
         */
        public RenderedImage getRenderedImage2D(int width, int height, float[] cameraPosition, float fieldOfView) {
            Renderer renderer2d = new Renderer();
            renderer2d.setViewport(0, 0, width, height);
            Scene scene = m_context.getScene();
            synchronized(scene){
                if (cameraPosition == null)
                    cameraPosition = scene.getLayer().getCameraPosition().clone();
                renderer2d.setCameraPosition(cameraPosition);
                if (fieldOfView <= 0)
                    fieldOfView = scene.getLayer().getFrustum().getFieldOfView();
                float focus = (float)(Math.min(width, height)/Math.tan(fieldOfView/2))/2;
                renderer2d.setPerspectiveProjection(focus, width/2, height/2);
                // The mesh collector gets the same camera position that the projection uses.
                scene.getLayer().traverseLayerGeometry(new Drawing2dMeshCollector(renderer2d, cameraPosition));
            }
            // Hidden-line removal and rendering run after the scene lock is released and work only
            // on what the renderer has already collected.
            renderer2d.setHiddenRemoval(true);
            renderer2d.processRendering();
            return draw2dImage(renderer2d, width, height);
        }
    }
}
