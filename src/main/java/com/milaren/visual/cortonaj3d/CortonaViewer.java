/*
 * Embeds a Cortona 3D view in a Swing panel and turns keyboard, mouse-wheel and Cortona events
 * into camera and navigation changes. The constructor obtains the viewer, logs the library and
 * class paths, opens a short-lived OpenGL probe window, then places the view in the panel and
 * registers this object as its mouse, key, wheel and Cortona listener. Navigation runs in one of
 * two custom modes: CadLike, where modifier keys switch among fixed pairs of Cortona mode and
 * type, and Manual, where callers set mode and type directly. The ignoreNotifications flag is
 * shared by the low-level setters and the CadLike setter, so a mode change made here is not
 * re-applied by an event it raises while in progress. Most public operations run their Cortona
 * call on the Swing event thread through invokeAndWait and report failure as false.
 */
package com.milaren.visual.cortonaj3d;

import com.syrofen.cortonaj3d.api.Cortona;
import com.syrofen.cortonaj3d.api.CortonaEvent;
import com.syrofen.cortonaj3d.api.CortonaEventListener;
import com.syrofen.cortonaj3d.api.NavigationMode;
import com.syrofen.cortonaj3d.api.NavigationModeChangedEvent;
import com.syrofen.cortonaj3d.api.NavigationType;
import com.syrofen.cortonaj3d.api.ProjectionType;
import com.syrofen.cortonaj3d.api.RenderingMode;
import com.syrofen.cortonaj3d.api.SceneLoadedEvent;
import com.sun.opengl.util.Animator;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Arrays;

import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCanvas;
import javax.media.opengl.GLEventListener;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * CortonaViewer is the class which controls the Cortona. It takes control of
 * the input devices (mouse, keyboard, etc) and navigation modes.
 */
public class CortonaViewer extends JPanel
    implements ActionListener, MouseListener, MouseWheelListener, MouseMotionListener, KeyListener,
    WindowListener, CortonaEventListener {

    private static final Logger logger = LoggerFactory.getLogger(CortonaViewer.class);

    /**
     * Keys of standard JVM system properties; the two path values are split on the value read for
     * path.separator, and all of them are only logged.
     */
    private static final String OS_ARCH = "os.arch";
    private static final String PATH_SEPARATOR = "path.separator";
    private static final String JAVA_LIBRARY_PATH = "java.library.path";
    private static final String JAVA_CLASS_PATH = "java.class.path";

    /**
     * The single viewer instance, assigned first in the constructor, since every later setup step
     * and every handler calls into it.
     */
    private final Cortona cortona;

    /**
     * Holds only the OpenGL probe window from testOpenGLVersion; the probe's GL callback and its
     * close listener both refer to it.
     */
    private JFrame frame;

    /**
     *  if true - notifications are ignored
     */
    private boolean ignoreNotifications = false;

    /**
     * Switches between the two navigation schemes; setCadLikeNavigationMode refuses to act unless
     * this is CadLike, and the manual setters refuse unless it is Manual.
     */
    public static enum CustomNavigationMode {
        CadLike, Manual;

        /**
         * Matches case-insensitively by lower-casing both sides, so "cadlike" and "CADLIKE" both
         * give CadLike; any other string throws UnsupportedOperationException, and null throws
         * NullPointerException from toLowerCase.
         */
        static CustomNavigationMode getValueOf(String value) {
            if (value.toLowerCase().equals(CadLike.toString().toLowerCase()))
                return CadLike;
            else if (value.toLowerCase().equals(Manual.toString().toLowerCase()))
                return Manual;
            else
                throw new UnsupportedOperationException("Unknown value: " + value);
        }
    }

    /**
     * Logical modes of the CadLike scheme; setCadLikeNavigationMode maps each to a Cortona mode
     * and, for Pan, Zoom and Examine, also a type. Unused is the starting value and maps the same
     * way as None.
     */
    public static enum CadLikeNavigationMode {
        Unused, None, Examine, Pan, Zoom;

        /**
         * Same case-insensitive lookup as the other getValueOf methods, e.g. "pan" gives Pan;
         * unmatched strings throw UnsupportedOperationException.
         */
        static CadLikeNavigationMode getValueOf(String value) {
            if (value.toLowerCase().equals(Unused.toString().toLowerCase()))
                return Unused;
            else if (value.toLowerCase().equals(None.toString().toLowerCase()))
                return None;
            else if (value.toLowerCase().equals(Examine.toString().toLowerCase()))
                return Examine;
            else if (value.toLowerCase().equals(Pan.toString().toLowerCase()))
                return Pan;
            else if (value.toLowerCase().equals(Zoom.toString().toLowerCase()))
                return Zoom;
            else
                throw new UnsupportedOperationException("Unknown value: " + value);
        }
    }

    /**
     * Modes accepted by setManualNavigationMode, each forwarded one-to-one to the Cortona
     * NavigationMode of the same name.
     */
    public static enum ManualNavigationMode {
        None, Fly, Walk, Examine;

        static ManualNavigationMode getValueOf(String value) {
            if (value.toLowerCase().equals(None.toString().toLowerCase()))
                return None;
            else if (value.toLowerCase().equals(Fly.toString().toLowerCase()))
                return Fly;
            else if (value.toLowerCase().equals(Walk.toString().toLowerCase()))
                return Walk;
            else if (value.toLowerCase().equals(Examine.toString().toLowerCase()))
                return Examine;
            else
                throw new UnsupportedOperationException("Unknown value: " + value);
        }
    }

    /**
     * Types accepted by setManualNavigationType, each forwarded to the Cortona NavigationType of
     * the same name.
     */
    public static enum ManualNavigationType {
        Plan, Pan, Turn, Roll;

        static ManualNavigationType getValueOf(String value) {
            if (value.toLowerCase().equals(Plan.toString().toLowerCase()))
                return Plan;
            else if (value.toLowerCase().equals(Pan.toString().toLowerCase()))
                return Pan;
            else if (value.toLowerCase().equals(Turn.toString().toLowerCase()))
                return Turn;
            else if (value.toLowerCase().equals(Roll.toString().toLowerCase()))
                return Roll;
            else
                throw new UnsupportedOperationException("Unknown value: " + value);
        }
    }

    // default navigation mode in CAD-like navigation mode (when no other
    // keys pressed)
    private CadLikeNavigationMode cadLikeNavigationModeDefault = CadLikeNavigationMode.Examine;
    /**
     * Current CadLike mode as last applied; updateNavigationModeAndType re-applies it whenever
     * Cortona reports a navigation change.
     */
    private CadLikeNavigationMode cadLikeNavigationMode = CadLikeNavigationMode.Unused;

    // custom navigation mode which switches CAD-like and manual
    private CustomNavigationMode customNavigationMode = CustomNavigationMode.CadLike;

    /**
     * Order matters: the viewer must exist before createControls adds its component and listeners,
     * and the version and renderer logs at the end need it too. A missing JOGL class during the
     * OpenGL probe only produces a dialog, so construction still completes.
     */
    public CortonaViewer() {
        Font menuBarFont = UIManager.getFont("MenuBar.font");
        logger.debug("MenuBar.font=" + menuBarFont);
        logger.debug("Cortona anti aliasing: {}={}", "cortona.antialiasing", System.getProperty("cortona.antialiasing"));

        cortona = Cortona.Factory.getViewer();
        setupCortonaEnvironment();
        testOpenGLVersion();

        createControls();

        logger.info("Cortona version: {}", cortona.getVersion());
        // Finds the renderer name by using the current renderer index into the array of available
        // renderer names.
        logger.info("Cortona renderer: {}", cortona.getAvailableRenderers()[cortona.getCurrentRenderer()]);
    }

    /**
     * Opens a visible frame holding a GLCanvas driven by an Animator; the canvas's init callback
     * checks for GL_VERSION_1_5, asks the frame to close and warns by dialog if the extension is
     * absent. If GLCanvas cannot be loaded (NoClassDefFoundError), a dialog is shown and the
     * method returns with the frame created but never shown.
     */
    private void testOpenGLVersion() {
        /* create our test OpenGL frame */
        frame = new JFrame("OpenGL Test");
        GLCanvas canvas;
        try {
            canvas = new GLCanvas();
        } catch (NoClassDefFoundError ex) {
            JOptionPane
                .showMessageDialog(null,
                    "The native DLLs or jar files for OpenGL could not be found.\nGraphics will be software rendered.",
                    "OpenGL Error", JOptionPane.ERROR_MESSAGE, null);
            return;
        }

        canvas.addGLEventListener(new GLEventListener() {
            @Override
            public void init(GLAutoDrawable drawable) {
                GL gl = drawable.getGL();

                /* check if OpenGL 1.5 is supported */
                boolean isOpenGL15Supported = gl.isExtensionAvailable("GL_VERSION_1_5");

                /* destroy test frame */
                WindowEvent closingEvent = new WindowEvent(frame, WindowEvent.WINDOW_CLOSING);
                // Closing is requested by posting WINDOW_CLOSING to the system queue, so it is
                // handled later on the event thread after init returns; JFrame's default close
                // operation hides the window, and the listener added below stops the animator.
                Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(closingEvent);

                logger.info("OpenGL 1.5 supported: " + isOpenGL15Supported);

                if (!isOpenGL15Supported) {
                    JOptionPane.showMessageDialog(null,
                        "OpenGL 1.5 is not supported by the graphics card or driver", "OpenGL Error",
                        JOptionPane.ERROR_MESSAGE, null);
                }
            }

            @Override
            public void reshape(GLAutoDrawable drawable, int x, int y, int width, int height) {
            }

            @Override
            public void display(GLAutoDrawable drawable) {
            }

            @Override
            public void displayChanged(GLAutoDrawable drawable, boolean modeChanged, boolean deviceChanged) {
            }

        });
        frame.add(canvas);
        // The animator drives the canvas repeatedly once started, which realises it and leads to
        // the init callback above.
        final Animator animator = new Animator(canvas);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // animator.stop runs on a new thread rather than on the event thread delivering
                // windowClosing, so this handler does not wait for the animation loop to halt.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        animator.stop();
                    }
                }).start();
            }
        });
        frame.setVisible(true);
        animator.start();
    }

    public Cortona getCortona() {
        return cortona;
    }

    /**
     * Only logs the architecture and each library and class path entry; no property is changed.
     * String.split treats the separator as a regular expression, and the usual ':' and ';' have no
     * special meaning there.
     */
    private static void setupCortonaEnvironment() {
        String architecture = System.getProperty(OS_ARCH);
        String pathSeparator = System.getProperty(PATH_SEPARATOR);
        logger.debug("os.arch=" + architecture);

        String path = System.getProperty(JAVA_LIBRARY_PATH);
        logger.info("java.library.path=" + path);
        String[] pathEntries = path.split(pathSeparator);
        for (String pathEntry : pathEntries) {
            logger.debug("    " + pathEntry);
        }

        String classpath = System.getProperty(JAVA_CLASS_PATH);
        logger.info("java.class.path=" + classpath);
        String[] classpathEntries = classpath.split(pathSeparator);
        for (String classpathEntry : classpathEntries) {
            logger.debug("    " + classpathEntry);
        }
    }

    /**
     * BorderLayout with the Cortona component in the centre lets the 3D view take all of the
     * panel's space.
     */
    private void createControls() {
        setLayout(new BorderLayout());

        // navigation mode panel
        JPanel navigationModePanel = new JPanel(new FlowLayout());
        navigationModePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));

        // add cortona view
        add(cortona.getJComponent(), BorderLayout.CENTER);

        // Listeners are added directly on the viewer; this class's own addMouseListener and
        // addKeyListener would forward there anyway, and wheel, motion and Cortona events have no
        // such override.
        cortona.addMouseListener(this);
        cortona.addMouseMotionListener(this);
        cortona.addKeyListener(this);
        cortona.addMouseWheelListener(this);
        cortona.addCortonaEventListener(this);
    }

    @Override
    public void onCortonaEvent(CortonaEvent event) {
        // Only navigation-mode-change events that are not scene-loaded events lead to a refresh;
        // all other Cortona events are ignored.
        if (!(event instanceof SceneLoadedEvent) && event instanceof NavigationModeChangedEvent) {
            updateNavigationModeAndType();
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
    }

    /**
     * Forwards a Cortona mode while ignoreNotifications is raised; if the viewer raises a
     * NavigationModeChangedEvent before returning, the resulting call to setCadLikeNavigationMode
     * sees the flag and does nothing, so it cannot overwrite the change or recurse. A call
     * arriving while the flag is already set is dropped.
     */
    private void setNavigationMode(int mode) {
        if (ignoreNotifications)
            return;

        ignoreNotifications = true;

        // set navigation mode
        cortona.setNavigationMode(mode);

        ignoreNotifications = false;
    }

    /**
     * Same guard as setNavigationMode, applied to the navigation type.
     */
    private void setNavigationType(int type) {
        if (ignoreNotifications)
            return;

        ignoreNotifications = true;

        // set navigation type
        cortona.setNavigationType(type);

        ignoreNotifications = false;
    }

    /**
     * Redirects listeners added to this panel onto the Cortona viewer, so outside code registering
     * on the panel receives input events from the 3D view rather than from the panel itself.
     */
    @Override
    public synchronized void addMouseListener(MouseListener l) {
        cortona.addMouseListener(l);
    }

    @Override
    public synchronized void addKeyListener(KeyListener l) {
        cortona.addKeyListener(l);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    /**
     * In CadLike mode re-applies the stored CadLike mode, so any navigation change Cortona reports
     * is pulled back to the mode and type of the current CadLike setting; in Manual mode the
     * change is left as it is.
     */
    private void updateNavigationModeAndType() {
        if (customNavigationMode == CustomNavigationMode.CadLike) {
            // refresh current navigation mode
            setCadLikeNavigationMode(cadLikeNavigationMode);
        }
    }

    /**
     * Joins the first three entries with ", ", e.g. {1.0f, 2.5f, -3.0f} gives "1.0, 2.5, -3.0"; an
     * array shorter than three throws ArrayIndexOutOfBoundsException.
     */
    private String positionToString(float[] pos) {
        String res = "";
        for (int i = 0; i < 3; ++i) {
            if (i > 0)
                res += ", ";
            res = res + Float.toString(pos[i]);
        }
        return res;
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        // Orthogonal projection: each wheel notch changes the scale factor by 0.05 in the
        // rotation's direction, e.g. a rotation of 2 from 1.0 gives 1.1, and -1 gives 0.95; no
        // bound is applied.
        if (cortona.getProjectionType() == ProjectionType.ORTHOGONAL) {
            // ortho projection type - manipulate with stepsize:

            cortona.setScaleFactor(cortona.getScaleFactor() + 0.05F * e.getWheelRotation());
            logger.debug("scale factor: " + cortona.getScaleFactor());
        } else {
            // Perspective projection reacts only to unit scrolling; block scrolling leaves the
            // camera alone.
            if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
                // perspective projection type - manipulate with camera position
                float[] position = cortona.getCameraPosition();

                // The camera position is scaled about the origin, moving it along the line through
                // the origin: a rotation that is not negative multiplies by 1.1, a negative one by
                // 1/1.1, about 0.909, e.g. (0, 0, 10) becomes (0, 0, 11) or about (0, 0, 9.09).
                // The rotation's size is not used, and a camera at the origin stays there.
                float factor = 1.1f;

                if (e.getWheelRotation() < 0) {
                    factor = 1 / factor;
                }

                for (int i = 0; i < 3; ++i)
                    position[i] *= factor;

                cortona.setCameraPosition(position);

                logger.debug("camera position: " + positionToString(cortona.getCameraPosition()));
            }
        }
    }

    /*
     * Window functions
     */
    @Override
    public void windowOpened(WindowEvent e) {
    }

    @Override
    public void windowClosing(WindowEvent e) {
        // Shuts the viewer down when a window this object listens to starts closing; registering
        // it on a window is left to whoever creates the frame.
        cortona.shutdown();
    }

    @Override
    public void windowClosed(WindowEvent e) {
    }

    @Override
    public void windowIconified(WindowEvent e) {
    }

    @Override
    public void windowDeiconified(WindowEvent e) {
    }

    @Override
    public void windowActivated(WindowEvent e) {
    }

    @Override
    public void windowDeactivated(WindowEvent e) {
    }

    @Override
    public void mouseDragged(MouseEvent e) {
    }

    @Override
    public void mouseMoved(MouseEvent e) {
    }

    /**
     * Records the mode and applies its mapping: Pan gives EXAMINE with PAN, Zoom gives FLY with
     * PLAN, Examine gives EXAMINE with TURN, and None or Unused give NONE while keeping the
     * previous type. Outside CadLike it only logs an error; while ignoreNotifications is raised it
     * changes nothing, not even the stored mode.
     */
    private void setCadLikeNavigationMode(CadLikeNavigationMode mode) {
        if (customNavigationMode != CustomNavigationMode.CadLike) {
            logger.error("CadLike navigation mode can be set in CadLike mode only");
            return;
        }

        if (!ignoreNotifications) {
            cadLikeNavigationMode = mode;
            switch (mode) {
                case Pan :
                    setNavigationMode(NavigationMode.EXAMINE);
                    setNavigationType(NavigationType.PAN);
                    break;
                case Zoom :
                    setNavigationMode(NavigationMode.FLY);
                    setNavigationType(NavigationType.PLAN);
                    break;
                case Examine :
                    setNavigationMode(NavigationMode.EXAMINE);
                    setNavigationType(NavigationType.TURN);
                    break;
                case None :
                    setNavigationMode(NavigationMode.NONE);
                    break;
                // default sits just before Unused, so any value without its own case also ends in
                // NONE.
                default :
                case Unused :
                    setNavigationMode(NavigationMode.NONE);
                    break;
            }
            logger.debug("Custom navigation mode: " + cadLikeNavigationMode.toString());

            logNavigationModeAndType();
        }
    }

    /**
     * Logs the viewer's current mode and type by name; a value matching none of the four listed
     * constants of its kind is not logged.
     */
    private void logNavigationModeAndType() {
        switch (cortona.getNavigationMode()) {
            case NavigationMode.NONE :
                logger.debug("  Navigation mode : NONE");
                break;
            case NavigationMode.FLY :
                logger.debug("  Navigation mode : FLY");
                break;
            case NavigationMode.WALK :
                logger.debug("  Navigation mode : WALK");
                break;
            case NavigationMode.EXAMINE :
                logger.debug("  Navigation mode : EXAMINE");
                break;
            default :
                break;
        }
        switch (cortona.getNavigationType()) {
            case NavigationType.PLAN :
                logger.debug("  Navigation type : PLAN");
                break;
            case NavigationType.PAN :
                logger.debug("  Navigation type : PAN");
                break;
            case NavigationType.TURN :
                logger.debug("  Navigation type : TURN");
                break;
            case NavigationType.ROLL :
                logger.debug("  Navigation type : ROLL");
                break;
            default :
                break;
        }
    }

    /**
     * Keeps only the Ctrl, Alt and Shift down bits, so mouse-button or meta bits do not defeat the
     * exact matches in the key handlers; e.g. Shift with the left button held reduces to
     * SHIFT_DOWN_MASK.
     */
    private int filterModifiers(int modifiers) {
        return modifiers & (InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
    }

    /**
     * Set when a Shift or Ctrl press switched the CadLike mode, so a later release restores the
     * default only after such a press and only once.
     */
    private boolean isHandlingSpecialKey = false;

    @Override
    public void keyPressed(KeyEvent e) {
        // Only Shift alone gives Pan and Ctrl alone gives Zoom; Shift with Ctrl, or any
        // combination with Alt, matches neither case and leaves the mode unchanged. Auto-repeated
        // presses while held re-apply the same mode.
        switch (filterModifiers(e.getModifiersEx())) {
            case InputEvent.SHIFT_DOWN_MASK :
                if (customNavigationMode == CustomNavigationMode.CadLike) {
                    setCadLikeNavigationMode(CadLikeNavigationMode.Pan);
                    isHandlingSpecialKey = true;
                }
                break;
            case InputEvent.CTRL_DOWN_MASK :
                if (customNavigationMode == CustomNavigationMode.CadLike) {
                    setCadLikeNavigationMode(CadLikeNavigationMode.Zoom);
                    isHandlingSpecialKey = true;
                }
                break;
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
        // The default mode returns only when the release event reports none of Ctrl, Alt or Shift
        // held, so releasing one of two held modifiers keeps the temporary mode.
        switch (filterModifiers(e.getModifiersEx())) {
            case 0 :
                if (isHandlingSpecialKey && customNavigationMode == CustomNavigationMode.CadLike) {
                    setCadLikeNavigationMode(cadLikeNavigationModeDefault);
                    isHandlingSpecialKey = false;
                }
                break;
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {
        logger.debug(e.toString());
        // Characters are matched exactly, so 'A', 'R', 'F' and 'W' do nothing.
        switch (e.getKeyChar()) {
            case 'a' :
                cortona.alignViewpoint();
                break;
            case 'r' :
                cortona.restoreViewpoint();
                break;
            case 'f' :
                cortona.fitToScene();
                break;
            case '0' :
                // Unlike the press handlers, the full modifier mask is compared here, so Alt must
                // be the only flag set, mouse buttons included; Alt+0 and Alt+1 store a new
                // default and apply it at once.
                if (e.getModifiersEx() == InputEvent.ALT_DOWN_MASK) {
                    if (customNavigationMode == CustomNavigationMode.CadLike) {
                        setDefaultCadLikeNavigationMode(CadLikeNavigationMode.Examine);
                    }
                }
                break;
            case '1' :
                if (e.getModifiersEx() == InputEvent.ALT_DOWN_MASK) {
                    if (customNavigationMode == CustomNavigationMode.CadLike) {
                        setDefaultCadLikeNavigationMode(CadLikeNavigationMode.None);
                    }
                }
                break;
            case 'w' :
                // toggle rendering modes 0 and 2
                switch (cortona.getRenderingMode()) {
                    case RenderingMode.SHADING :
                        cortona.setRenderingMode(RenderingMode.WIRE_FRAME);
                        break;
                    case RenderingMode.WIRE_FRAME :
                        cortona.setRenderingMode(RenderingMode.SHADING);
                        break;
                    default :
                        break;
                }
                break;
            default :
                break;
        }
    }

    /**
     * Narrows the value to float and always returns true; like the next two setters, it calls the
     * viewer on the caller's thread rather than through invokeAndWait.
     */
    public boolean setNavigationSpeed(final double speed) {
        cortona.setNavigationSpeed((float)speed);
        return true;
    }

    public boolean setNavigationSpeedFactor(final double factor) {
        cortona.setNavigationSpeedFactor((float)factor);
        return true;
    }

    public boolean setNavigationRotationalSpeedFactor(final double rotationalSpeedFactor) {
        cortona.setNavigationRotationalSpeedFactor((float)rotationalSpeedFactor);
        return true;
    }

    /**
     * The new default is stored even in Manual mode, where the immediate apply only logs an error,
     * and true is returned either way; the stored value is used later by setCustomNavigationMode
     * and by modifier releases.
     */
    public boolean setDefaultCadLikeNavigationMode(CadLikeNavigationMode mode) {
        cadLikeNavigationModeDefault = mode;
        setCadLikeNavigationMode(cadLikeNavigationModeDefault);
        return true;
    }

    /**
     * Switching to CadLike applies the stored default at once; switching to Manual leaves the
     * viewer's current mode and type untouched until setManualNavigationMode or
     * setManualNavigationType is called.
     */
    public boolean setCustomNavigationMode(CustomNavigationMode mode) {
        customNavigationMode = mode;
        if (customNavigationMode == CustomNavigationMode.CadLike) {
            setCadLikeNavigationMode(cadLikeNavigationModeDefault);
        }
        return true;
    }

    /**
     * Returns false outside Manual mode; otherwise forwards the matching Cortona mode, logs the
     * result and returns true. A null mode throws NullPointerException from the switch before any
     * change.
     */
    public boolean setManualNavigationMode(ManualNavigationMode mode) {
        if (customNavigationMode != CustomNavigationMode.Manual) {
            logger.error("Manual navigation mode can be set in Manual mode only");
            return false;
        }

        switch (mode) {
            case Examine :
                setNavigationMode(NavigationMode.EXAMINE);
                logNavigationModeAndType();
                return true;
            case Fly :
                setNavigationMode(NavigationMode.FLY);
                logNavigationModeAndType();
                return true;
            case Walk :
                setNavigationMode(NavigationMode.WALK);
                logNavigationModeAndType();
                return true;
            case None :
                setNavigationMode(NavigationMode.NONE);
                logNavigationModeAndType();
                return true;
            default :
                return false;
        }
    }

    /**
     * Same contract as setManualNavigationMode, for the navigation type; the mode is not touched.
     */
    public boolean setManualNavigationType(ManualNavigationType type) {
        if (customNavigationMode != CustomNavigationMode.Manual) {
            logger.error("Manual navigation type can be set in Manual mode only");
            return false;
        }

        switch (type) {
            case Pan :
                setNavigationType(NavigationType.PAN);
                logNavigationModeAndType();
                return true;
            case Plan :
                setNavigationType(NavigationType.PLAN);
                logNavigationModeAndType();
                return true;
            case Roll :
                setNavigationType(NavigationType.ROLL);
                logNavigationModeAndType();
                return true;
            case Turn :
                setNavigationType(NavigationType.TURN);
                logNavigationModeAndType();
                return true;
            default :
                return false;
        }
    }

    /**
     * Runs the headlight switch on the Swing event thread and waits for it; an interruption or an
     * exception thrown by the call is logged and gives false. It must not be called on the event
     * thread itself, where invokeAndWait throws an Error that this catch does not handle.
     */
    public boolean enableHighlight(final boolean enabled) {
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    cortona.enableHeadlight(enabled);
                }
            });
            return true;
        } catch (Exception e) {
            logger.error("Error fitting view point to scene", e);
            return false;
        }
    }

    /**
     * Same invokeAndWait pattern as enableHighlight; true means the fit ran to completion.
     */
    public boolean fitToScene() {
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    cortona.fitToScene();
                }
            });
            return true;
        } catch (Exception e) {
            logger.error("Error fitting view point to scene", e);
            return false;
        }
    }

    public boolean alignViewpoint() {
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    cortona.alignViewpoint();
                }
            });
            return true;
        } catch (Exception e) {
            logger.error("Error aligning view point", e);
            return false;
        }
    }

    public boolean nextViewpoint() {
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    cortona.nextViewpoint();
                }
            });
            return true;
        } catch (Exception e) {
            logger.error("Error setting next view point", e);
            return false;
        }
    }

    public boolean prevViewpoint() {
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    cortona.previousViewpoint();
                }
            });
            return true;
        } catch (Exception e) {
            logger.error("Error setting previous view point", e);
            return false;
        }
    }

    /**
     * Unlike its neighbours, calls the viewer on the caller's thread without invokeAndWait and
     * cannot report failure.
     */
    public boolean restoreViewpoint() {
        cortona.restoreViewpoint();
        return true;
    }

    /**
     * The mode value is passed through unchecked; the 'w' key only toggles between SHADING and
     * WIRE_FRAME.
     */
    public boolean setRenderingMode(final int mode) {
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    cortona.setRenderingMode(mode);
                }
            });
            return true;
        } catch (Exception e) {
            logger.error("Error setting rendering mode=" + mode, e);
            return false;
        }
    }

    public boolean setProjectionType(final int type) {
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    cortona.setProjectionType(type);
                }
            });
            return true;
        } catch (Exception e) {
            logger.error("Error setting projection type=" + type, e);
            return false;
        }
    }

    /**
     * The double is narrowed to float, then the scene is validated and the camera position logged,
     * all inside one event-thread task so the log shows the state right after the change.
     */
    public boolean setScaleFactor(final double scaleFactor) {
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    cortona.setScaleFactor((float)scaleFactor);
                    cortona.validateScene();
                    logger.debug("Camera position: "
                        + Arrays.toString(cortona.getCameraPosition()));
                }
            });
            return true;
        } catch (Exception e) {
            logger.error("Error setting scale factor=" + scaleFactor, e);
            return false;
        }
    }

    /**
     * The caller's array is handed to the viewer as it is; on failure the array's contents are
     * logged with the exception.
     */
    public boolean setCameraPosition(final float[] pos) {
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    cortona.setCameraPosition(pos);
                    cortona.validateScene();
                    logger.debug("Camera position: "
                        + Arrays.toString(cortona.getCameraPosition()));
                }
            });
            return true;
        } catch (Exception e) {
            logger.error("Error setting camera position=" + Arrays.toString(pos), e);
            return false;
        }
    }
}
