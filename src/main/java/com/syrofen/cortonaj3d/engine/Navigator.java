/*
 * Turns AWT mouse, keyboard and focus input on a rendering component into camera motion and sensor
 * interaction for a scene's layer. Each callback first passes the event to the Engine and stops if
 * it was consumed. The rest records state (button-1 press and drag positions, held keys, the
 * idle/navigating/sensor mode) or forwards pointer positions to the MouseSensitiveDetector.
 * navigate reads that state, applies WALK, FLY or EXAMINE motion to a 12-float pose,
 * re-orthonormalises it, runs collision when required and sets the cursor. Allowed modes come from
 * the active NavigationInfo type list; goTo and alignViewpoint animate the camera instead.
 */
package com.syrofen.cortonaj3d.engine;

import com.syrofen.cortonaj3d.api.NavigationMode;
import com.syrofen.cortonaj3d.api.NavigationModeChangedEvent;
import com.syrofen.cortonaj3d.api.NavigationType;
import com.syrofen.cortonaj3d.core.Bounder;
import com.syrofen.cortonaj3d.core.Collider;
import com.syrofen.cortonaj3d.core.Layer;
import com.syrofen.cortonaj3d.core.MouseSensitiveDetector;
import com.syrofen.cortonaj3d.core.Scene;
import com.syrofen.cortonaj3d.core.api.Node;
import com.syrofen.cortonaj3d.core.behaviours.PickInfo;
import com.syrofen.cortonaj3d.core.util.Pos;
import com.syrofen.cortonaj3d.core.util.Vec3f;
import com.syrofen.cortonaj3d.vrml.fields.MFFloat;
import com.syrofen.cortonaj3d.vrml.fields.MFString;
import com.syrofen.cortonaj3d.vrml.nodes.Layer3D;
import com.syrofen.cortonaj3d.vrml.nodes.NavigationInfo;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.TreeMap;

/** Handles KeyListener, MouseListener and MouseMotionListener events. */
public class Navigator implements MouseListener, MouseMotionListener, MouseWheelListener, KeyListener, FocusListener
{
    /**
     * Pixels of drag ignored on each axis before mouse motion counts, so small jitter after a
     * press does not move the view; navigate subtracts it from the absolute offset.
     */
    private static final float DRAG_THRESHOLD = 16;
    /**
     * Turns one unit of input into one hundredth of a distance unit in moveMatrix, before the
     * speed and modifier factors are applied.
     */
    private static final float MOVEMENT_MULTIPLIER = 1 / 100.f;
    /**
     * Radians per unit of input in rotateMatrix; 100 units, which is one second of a held arrow
     * key, turn 0.14 radians at factor 1.
     */
    private static final float ROTATION_MULTIPLIER = 0.0014f;
    /**
     * Input units per second added by a held arrow key, so one second of holding equals a
     * 100-pixel drag beyond the threshold.
     */
    private static final float KEYBOARD_MULTIPLIER = 100;

    /**
     * Values of m_mode: no button-1 drag, a drag that moves the camera, or a drag routed to a
     * scene sensor.
     */
    private static final int kMode_Idle = 0;
    private static final int kMode_Navigating = 1;
    private static final int kMode_ProcessingSensor = 2;

    /**
     * Cursor per sensor kind, indexed in mouseMoved by MouseSensitiveDetector.getBestSensor; any
     * index it returns must lie in 0..7.
     */
    private static final CortonaCursor[] sensorCursors = {
            CortonaCursor.DEFAULT,
            CortonaCursor.ANCHOR,
            CortonaCursor.FINGER,
            CortonaCursor.PLANESENSOR,
            CortonaCursor.CYLINDERSENSOR,
            CortonaCursor.SPHERESENSOR,
            CortonaCursor.DEFAULT,
            CortonaCursor.DEFAULT,
            };

    /**
     * Maps the exact, case-sensitive strings of a NavigationInfo type field to mode codes; names
     * missing from it become NAVIGATION_MODE_UNKNOWN in updateNavigationInfo.
     */
    private static final TreeMap<String, Integer> MODE_NAMES_MAP;
    /**
     * Marker in m_allowedModes that permits every mode in isNavigationModeAllowed.
     */
    private static final int NAVIGATION_MODE_ANY = -1;
    /** Specified string is not a valid mode name */
    private static final int NAVIGATION_MODE_UNKNOWN = -2;
    static
    {
        MODE_NAMES_MAP = new TreeMap<String, Integer>();
        MODE_NAMES_MAP.put("NONE", NavigationMode.NONE);
        MODE_NAMES_MAP.put("WALK", NavigationMode.WALK);
        MODE_NAMES_MAP.put("FLY", NavigationMode.FLY);
        MODE_NAMES_MAP.put("EXAMINE", NavigationMode.EXAMINE);
        MODE_NAMES_MAP.put("ANY", NAVIGATION_MODE_ANY);
    }

    /**
     * Camera pose as 12 floats: the origin in 0..2, then three axes at offsets 3, 6 and 9. Offset
     * 6 is compared with the up direction in alignViewpoint and keeps its direction in
     * straightenMatrix.
     */
    private float[] m_matrix = Pos.makeIdentity();
    private int m_navigationMode = NavigationMode.WALK;
    /**
     * Sub-style of the mode, chosen by setNavigationMode, setNavigationType or the held Alt and
     * Space keys.
     */
    private int m_navigationType = NavigationType.PLAN;
    /**
     * Overwritten from the bound NavigationInfo speed, or 1, on every navigate call whose mode is
     * not NONE.
     */
    private float m_navigationSpeed = 1;
    private float m_speedFactor = 1;
    private float m_rotationalSpeedFactor = 1;
    /**
     * Press position (X0, Y0) and latest drag position; navigate uses their difference while
     * m_mode is Navigating.
     */
    private int m_nMouseX, m_nMouseY0, m_nMouseX0, m_nMouseY;
    private Collider m_collider;

    /**
     * Pose requested by setNavigationPos; navigate applies it on its next call without input and
     * then clears it.
     */
    private float[] m_newNavigationPos;
    /**
     * Time of the previous navigate call in milliseconds, used to scale input given per second
     * down to this step.
     */
    private long m_oldTime;

    /**
     * Held state indexed by AWT key code. The 41 slots cover codes 0..40, which include Shift,
     * Ctrl, Alt, Space and the four arrows (up to VK_DOWN = 40); higher codes are not tracked.
     */
    private boolean[] m_keyPressed = new boolean[41];
    /**
     * Modifier-key factors recomputed on each navigate step; the rotation factor is derived from
     * the movement one.
     */
    private float m_movementMultiplier2 = 1;
    private float m_rotationMultiplier2 = 1;

    /**
     * Last active NavigationInfo node seen by updateNavigationInfo. Comparing by identity detects
     * a rebinding, and null here turns collision off unless the layer demands it.
     */
    private Node m_prevNavigationInfo;
    /**
     * Mode codes parsed from the node's type field, in field order. Empty means no node or an
     * empty list, and isNavigationModeAllowed then permits any mode.
     */
    private int[] m_allowedModes = new int[0];

    /**
     * One of the kMode_ values; set on a button-1 press and reset to idle on a button-1 release.
     */
    private int m_mode;

    /**
     * Lets mouseMoved probe sensors only while the pointer is over the component.
     */
    private boolean m_mouseInside;

    private final ViewerComponent m_view;
    private Component m_component;
    private Engine m_engine;
    /**
     * Picks geometry under the pointer and drives sensors; goTo also uses it to find its target
     * point.
     */
    private MouseSensitiveDetector m_mouseSensorSniffer;
    /**
     * Origin of m_matrix before the current navigate step, kept for the speed statistic.
     */
    private float[] m_previousVec = new float[3];
    /**
     * Set by goTo to the picked point in base coordinates; EXAMINE orbits around it until
     * invalidateRotationCenter clears the flag.
     */
    private boolean m_rotationCenterValid;
    private float[] m_rotationCenter;

    public Navigator(ViewerComponent view)
    {
        // Builds the collider and sensor detector against the view's scene and reads the active
        // NavigationInfo once. m_engine is still null here, so the initial mode change fires no
        // event. setEngine must run before the component delivers events, because every handler
        // calls m_engine without a null check.
        m_mode = kMode_Idle;
        m_mouseInside = false;
        m_rotationCenterValid = false;

        m_view = view;

        final Scene scene = view.getCoreView().getContext().getScene();
        m_collider = new Collider(scene);

        updateNavigationInfo(scene);

        m_mouseSensorSniffer = new MouseSensitiveDetector(scene, view.getCoreView());
    }

    public void setEngine(Engine engine)
    {
        m_engine = engine;
    }

    public final void whenRendererChanged(Component component)
    {
        // Moves all five listener registrations from the old component to the new one, so events
        // are never delivered twice or from a stale renderer; a null component only detaches.
        if (m_component != null)
        {
            m_component.removeMouseListener(this);
            m_component.removeMouseMotionListener(this);
            m_component.removeMouseWheelListener(this);
            m_component.removeKeyListener(this);
            m_component.removeFocusListener(this);
        }

        m_component = component;

        if (m_component != null)
        {
            m_component.addMouseListener(this);
            m_component.addMouseMotionListener(this);
            m_component.addMouseWheelListener(this);
            m_component.addKeyListener(this);
            m_component.addFocusListener(this);
        }
    }

    public int getNavigationMode()
    {
        return m_navigationMode;
    }

    public boolean setNavigationMode(int mode)
    {
        // Refuses modes the current NavigationInfo forbids and returns false without touching the
        // type. On success the type resets to TURN for EXAMINE and PLAN otherwise, and the Engine,
        // if set, is told. The event's getNavigationMode reads the field when it is called, so it
        // also reports any later change.
        if (!isNavigationModeAllowed(mode))
            return false;
        m_navigationMode = mode;
        if (m_navigationMode == NavigationMode.EXAMINE)
            m_navigationType = NavigationType.TURN;
        else
            m_navigationType = NavigationType.PLAN;

        if (m_engine != null)
            m_engine.onCortonaEvent(new NavigationModeChangedEvent(this)
            {
                public int getNavigationMode()
                {
                    return Navigator.this.m_navigationMode;
                }
            });
        return true;
    }

    public int getNavigationType()
    {
        return m_navigationType;
    }

    public boolean setNavigationType(int type)
    {
        // Only ROLL in WALK is rejected; any other type code is stored unchecked.
        if (m_navigationMode == NavigationMode.WALK && type == NavigationType.ROLL)
            return false;
        else
        {
            m_navigationType = type;
            return true;
        }
    }

    public float getNavigationSpeed()
    {
        return m_navigationSpeed;
    }

    public void setNavigationSpeed(float speed)
    {
        m_navigationSpeed = speed;
    }

    public float getNavigationSpeedFactor()
    {
        return m_speedFactor;
    }

    public void setNavigationSpeedFactor(float speedFactor)
    {
        m_speedFactor = speedFactor;
    }

    public float getNavigationRotationalSpeedFactor()
    {
        return m_rotationalSpeedFactor;
    }

    public void setNavigationRotationalSpeedFactor(float speedFactor)
    {
        m_rotationalSpeedFactor = speedFactor;
    }

    public void setNavigationPos(float[] newViewpointPos, Scene scene)
    {
        m_newNavigationPos = newViewpointPos;
        // Stops any running camera animation so it does not overwrite the stored pose. navigate
        // applies the pose later, and only on a call with no mouse or key input.
        scene.getLayer().stopCameraAnimation();
    }

    public void alignViewpoint(Scene scene)
    {
        // Starts an animation that rotates the current pose so its offset-6 axis matches the
        // viewpoint's up direction, keeping the origin.
        Layer3D layer = scene.getLayer();

        m_matrix = layer.navigationPosition();

        float[] vpPos = layer.getViewpointPosition();

        // ensure that navigationPos has correct upvector
        float[] cur =
            {
            m_matrix[6], m_matrix[7], m_matrix[8]
            };

        // The axis is converted into base space with the viewpoint position, so it can be compared
        // with the up direction.
        Pos.vecToBas(vpPos, cur);

        float[] good = new float[3];
        layer.getViewpointUpDirection(good);

        // c is the cosine of the angle between the two up vectors; a value above 1 only comes from
        // rounding when they are parallel, so nothing needs turning.
        float c = Vec3f.dot(cur, good) / (float)Math.sqrt(Vec3f.lengthSq(cur) * Vec3f.lengthSq(good));

        if (c > 1)
            return;

        float[] newmatr = m_matrix.clone();

        float x = newmatr[0], y = newmatr[1], z = newmatr[2];
        // Below -1 the vectors are opposite and the cross product gives no axis, so the
        // orientation is reset to identity instead.
        if (c < -1)
            Pos.makeIdentity(newmatr);
        else
        {
            // The rotation is given as sine and cosine; the axis is the cross product taken back
            // into the viewpoint's object space, which is the space of newmatr.
            float s = (float)Math.sqrt(1 - c * c);

            float axis[] = new float[3];
            Vec3f.cross(cur, good, axis);
            Pos.vecToObj(vpPos, axis);
            Vec3f.normalize(axis);

            Pos.rotate(newmatr, axis, s, c);
        }

        // Restores the origin, so only the orientation changes.
        newmatr[0] = x;
        newmatr[1] = y;
        newmatr[2] = z;


        layer.startCameraAnimation(m_matrix, newmatr);
    }

    public void goTo(Scene scene, float x, float y)
    {
        // Flies the camera to face the surface under screen point (x, y). It does nothing if the
        // pick hits nothing or passes through a Layer; otherwise the hit point also becomes the
        // EXAMINE rotation center.
        Layer3D layer = scene.getLayer();
        float[] avatarSize = layer.getAvatarSize();

        PickInfo pi = m_mouseSensorSniffer.pick((int)x, (int)y);
        if (pi.path.isEmpty())
            return;

        for (int i = 0; i != pi.path.size(); i++)
        {
            // it is not "goTo" if Layer was picked
            if (pi.path.getAt(i) instanceof Layer)
                return;
        }

        // transform pick to basement
        Pos.pntToBas(pi.worldPos, pi.coord);
        // Point and normal are now in base coordinates; the point is kept as the rotation center
        // before it is converted further.
        Pos.norToBas(pi.worldPos, pi.normal);

        m_rotationCenterValid = true;
        m_rotationCenter = pi.coord.clone();

        // transform coord & normal from basement to IdentityOri
        float[] vpPosI = layer.getViewpointPositionI();

        Pos.pntToBas(vpPosI, pi.coord);
        Pos.norToBas(vpPosI, pi.normal);
        Vec3f.normalize(pi.normal);

        // now coord & normal are correspond to IdentityOri

        m_matrix = layer.navigationPosition();

        float[] newmatr = m_matrix.clone();

        // c is the cosine between the pose's offset-9 axis and the surface normal.
        float c = Vec3f.dot(newmatr, 9, pi.normal, 0);
        // If the pick ray and the normal point the same way, a back face was hit, so the normal is
        // flipped to face the viewer and c follows.
        if (Vec3f.dot(pi.dir, pi.normal) > 0)
        {
            c = -c;
            Vec3f.multiply(pi.normal, -1);
        }

        // Rounding can push the dot product slightly above 1, which would make the square root
        // below NaN.
        if (c > 1)
            c = 1;

        float s = (float)Math.sqrt(1 - c * c);

        // Axis that turns offset 9 onto the normal; when they are parallel the cross product is
        // zero and the Y axis is used.
        float[] axis = Vec3f.cross(newmatr, 9, pi.normal, 0);
        if (Vec3f.isZero(axis))
            axis[1] = 1;
        else
            Vec3f.normalize(axis);

        Pos.rotate(newmatr, axis, s, c);

        // The new origin is the hit point backed off along the normal by 1.62162 times the sum of
        // the first two avatar sizes; for 0.25 and 1.6 that is 1.85 × 1.62162 ≈ 3.0 units.
        Vec3f.multiply(pi.normal, (avatarSize[0] + avatarSize[1]) * 1.62162f);
        Vec3f.add(pi.coord, pi.normal, newmatr);

        layer.startCameraAnimation(m_matrix, newmatr);
    }

    public void invalidateRotationCenter()
    {
        // Drops the picked center, so EXAMINE falls back to the NavigationInfo or to the scene
        // bounds.
        m_rotationCenterValid = false;
    }

    //
    // MouseListener methods
    //
    public void mouseClicked(MouseEvent e)
    {
        // Click, wheel, typed-key and focus-gained events are only forwarded; navigation does not
        // use them.
        m_engine.dispatchMouseEvent(e);
    }

    public void mousePressed(MouseEvent e)
    {
        // The Engine sees every event first; a consumed press starts neither a drag nor sensor
        // processing.
        m_engine.dispatchMouseEvent(e);

        if (e.isConsumed())
            return;

        if (e.getButton() == MouseEvent.BUTTON1)
        {
            // Start and current position are both reset, so the offset navigate reads begins at
            // zero.
            m_nMouseX0 = e.getX();
            m_nMouseY0 = e.getY();

            m_nMouseX = e.getX();
            m_nMouseY = e.getY();

            // Focus is requested so that the key handlers receive arrow and modifier keys after a
            // click.
            if (m_component != null)
                m_component.requestFocusInWindow();

            // A sensor under the pointer takes the drag instead of the camera.
            if (m_mouseSensorSniffer.hasActiveSensor())
            {
                m_mode = kMode_ProcessingSensor;
                m_mouseSensorSniffer.mouseDown(e.getX(), e.getY());
            }
            else
                m_mode = kMode_Navigating;
        }
    }

    public void mouseReleased(MouseEvent e)
    {
        m_engine.dispatchMouseEvent(e);

        if (e.isConsumed())
            return;

        // Other buttons leave the mode alone, so only a button-1 release ends a drag.
        if (e.getButton() != MouseEvent.BUTTON1)
            return;

        switch (m_mode)
        {
            case kMode_Navigating:
                m_view.setCortonaCursor(CortonaCursor.DEFAULT);
                break;
            case kMode_ProcessingSensor:
                m_mouseSensorSniffer.mouseUp(e.getX(), e.getY());
                break;
        }

        // Returning to idle stops navigate from reading the drag offset and re-enables sensor
        // probing in mouseMoved.
        m_mode = kMode_Idle;
    }

    public void mouseEntered(MouseEvent e)
    {
        m_engine.dispatchMouseEvent(e);

        if (e.isConsumed())
            return;

        m_mouseInside = true;
    }

    public void mouseExited(MouseEvent e)
    {
        m_engine.dispatchMouseEvent(e);

        if (e.isConsumed())
            return;

        m_mouseInside = false;
        // Sensor hover state is dropped only when idle; a drag that leaves the component keeps its
        // sensor or navigation until release.
        if (m_mode == kMode_Idle)
            m_mouseSensorSniffer.mouseLeave();
    }

    //
    // MouseMotionListener methods
    //
    public void mouseDragged(MouseEvent e)
    {
        m_engine.dispatchMouseMotionEvent(e);

        if (e.isConsumed())
            return;

        // The latest position is stored in every mode; navigate reads it while Navigating, and the
        // other modes forward it to the detector.
        m_nMouseX = e.getX();
        m_nMouseY = e.getY();

        if (m_mode != kMode_Navigating)
            m_mouseSensorSniffer.mouseMove(m_nMouseX, m_nMouseY);
    }

    public void mouseMoved(MouseEvent e)
    {
        m_engine.dispatchMouseMotionEvent(e);

        if (e.isConsumed())
            return;

        // Hover probing runs only without a drag and with the pointer inside; the cursor then
        // shows the best sensor kind found.
        if (m_mode == kMode_Idle && m_mouseInside)
        {
            m_mouseSensorSniffer.mouseMove(e.getX(), e.getY());
            m_view.setCortonaCursor(sensorCursors[m_mouseSensorSniffer.getBestSensor()]);
        }
    }

    public void mouseWheelMoved(MouseWheelEvent e)
    {
        m_engine.dispatchMouseWheelEvent(e);
    }


    //
    // KeyListener methods
    //

    public void keyTyped(KeyEvent e)
    {
        m_engine.dispatchKeyEvent(e);
    }

    public void keyPressed(KeyEvent e)
    {
        m_engine.dispatchKeyEvent(e);

        if (e.isConsumed())
            return;
        int code = e.getKeyCode();

        // Codes beyond the array are ignored rather than indexed.
        if (code < m_keyPressed.length)
            m_keyPressed[code] = true;

        // Alt+Space while idle clears the held keys, so the type update below sees neither key and
        // restores the default type. During a drag the same keys select ROLL in
        // modifyNavigationTypeByKeyboard.
        if (code == KeyEvent.VK_SPACE &&
                m_keyPressed[KeyEvent.VK_ALT] && // pressed ALT
                m_mode == kMode_Idle)
            releaseKeysAndMouse();

        modifyNavigationTypeByKeyboard(code);
    }

    public void keyReleased(KeyEvent e)
    {
        m_engine.dispatchKeyEvent(e);

        if (e.isConsumed())
            return;
        int code = e.getKeyCode();
        if (code < m_keyPressed.length)
            m_keyPressed[code] = false;

        // Releasing Alt or Space re-evaluates the type from the keys still held.
        modifyNavigationTypeByKeyboard(code);

        e.consume();
    }

    //
    // FocusListener methods
    //
    public void focusGained(FocusEvent e)
    {
        m_engine.dispatchFocusEvent(e);
    }

    public void focusLost(FocusEvent e)
    {
        m_engine.dispatchFocusEvent(e);
        // Key releases no longer arrive once focus has left, so held keys are cleared here;
        // otherwise motion would continue.
        releaseKeysAndMouse();
    }

    /** Updating viewpoint position according to user input */
    public void navigate(Scene scene)
    {
        // delay is the time since the last call in seconds; because input is per second, motion
        // speed does not depend on how often navigate runs.
        long time = System.currentTimeMillis();
        float delay = (float)(time - m_oldTime) / 1000.f;
        m_oldTime = time;

        float dx = 0, dy = 0;

        // get navigation info
        updateNavigationInfo(scene);
        // The NavigationInfo refresh above can change the mode before any input is applied.
        Layer3D layer = scene.getLayer();

        // Mode NONE leaves dx and dy at zero, so the call only applies a pending pose and reports
        // zero speed.
        if (m_navigationMode != NavigationMode.NONE)
        {
            m_matrix = layer.navigationPosition();
            Vec3f.copy(m_matrix, m_previousVec);

            NavigationInfo navigationInfo = layer.getBoundNavigationInfo();
            // The bound node's speed replaces any value set by setNavigationSpeed on each call.
            m_navigationSpeed = navigationInfo != null ? navigationInfo.speed.getValue() : 1.0f;

            if (m_mode == kMode_Navigating)
            {
                // Drag offset minus the threshold, keeping its sign: 40 pixels right gives dx =
                // 24, and 10 pixels gives 0. dy is start minus current because screen Y grows
                // downward, so dragging up is positive.
                dx = m_nMouseX - m_nMouseX0;
                float d = Math.abs(dx) - DRAG_THRESHOLD;
                if (d < 0)
                    d = 0;
                dx = (dx > 0) ? d : -d;

                dy = m_nMouseY0 - m_nMouseY;
                d = Math.abs(dy) - DRAG_THRESHOLD;
                if (d < 0)
                    d = 0;
                dy = (dy > 0) ? d : -d;
            }

            // Arrow keys add to the drag, each worth 100 units per second.
            if (m_keyPressed[KeyEvent.VK_UP])
                dy += KEYBOARD_MULTIPLIER;
            if (m_keyPressed[KeyEvent.VK_LEFT])
                dx -= KEYBOARD_MULTIPLIER;
            if (m_keyPressed[KeyEvent.VK_RIGHT])
                dx += KEYBOARD_MULTIPLIER;
            if (m_keyPressed[KeyEvent.VK_DOWN])
                dy -= KEYBOARD_MULTIPLIER;
        }

        // A pending setNavigationPos pose is copied in only when there is no input, so it never
        // competes with the user's motion.
        if (dx == 0 && dy == 0)
        {
            if (m_newNavigationPos != null)
            {
                Pos.copy(m_newNavigationPos, m_matrix);

                m_newNavigationPos = null;
                layer.invalidateCameraPosition();
            }

            scene.getViewerStatistics().setNavigationSpeed(0);

            return;
        }

        // Example: a held Up arrow at 50 ms per call gives dy = 100 × 0.05 = 5.
        dx *= delay;
        dy *= delay;

        // set movement speed & rotation speed multipliers
        m_movementMultiplier2 = 1;
        // Shift+Ctrl gives 24, Shift 4 and Ctrl 8; rotation uses half of that but at least 1, so
        // 1, 2, 4 or 12.
        if (m_keyPressed[KeyEvent.VK_SHIFT] && m_keyPressed[KeyEvent.VK_CONTROL])
            m_movementMultiplier2 = 24; // fast fly
        else if (m_keyPressed[KeyEvent.VK_SHIFT])
            m_movementMultiplier2 = 4;
        else if (m_keyPressed[KeyEvent.VK_CONTROL])
            m_movementMultiplier2 = 8;

        m_rotationMultiplier2 = Math.max(1, m_movementMultiplier2 / 2);

        // Turning in place in WALK runs 2.5 times faster.
        if (m_navigationMode == NavigationMode.WALK && m_navigationType == NavigationType.TURN)
            m_rotationMultiplier2 *= 2.5f;

        CortonaCursor cur = CortonaCursor.DEFAULT;
        // A zero delay can make both values zero after scaling, so the check is repeated before
        // moving.
        if (dx != 0 || dy != 0)
        {
            // calculate backUp IioriIdentity matr & vp Pos
            boolean detectCollision;
            // Collision runs when the layer asks for it, and otherwise only in WALK while a
            // NavigationInfo node is bound; the pose before the move is kept as the start of the
            // sweep.
            if (layer.needCollisionDetection())
                detectCollision = true;
            else if (m_prevNavigationInfo == null)
                detectCollision = false;
            else
                detectCollision = m_navigationMode == NavigationMode.WALK;

            float[] oldMatrix = (detectCollision) ? m_matrix.clone() : null;

            float[] vpPos = scene.getLayer().getViewpointPosition();

            float[] gorty = null;

            switch (m_navigationMode)
            {
                // FLY moves along the pose's own axes. PLAN turns about axis 6 and moves along
                // axis 9, so dragging up moves against axis 9. PAN slides along axes 3 and 6, TURN
                // yaws and pitches, and ROLL rolls about axis 9 and pitches.
                case NavigationMode.FLY:
                {


                    switch (m_navigationType)
                    {
                        case NavigationType.PLAN:
                        {
                            rotateMatrix(-dx, m_matrix, 6);
                            moveMatrix(-dy, m_matrix, 9);
                            break;
                        }

                        case NavigationType.PAN:
                        {
                            moveMatrix(dx, m_matrix, 3);
                            moveMatrix(dy, m_matrix, 6);
                            break;
                        }

                        case NavigationType.TURN:
                        {
                            rotateMatrix(-dx, m_matrix, 6);
                            rotateMatrix(dy, m_matrix, 3);
                            break;
                        }

                        case NavigationType.ROLL:
                        {
                            rotateMatrix(dx, m_matrix, 9);
                            rotateMatrix(dy, m_matrix, 3);
                            break;
                        }
                    }
                    break;
                }

                // WALK keeps motion level. orty is the up direction in the viewpoint's object
                // space, hortz the level direction perpendicular to it and to axis 3, and hortx
                // the level sideways direction, so pitching the view does not change walking
                // height.
                case NavigationMode.WALK:
                {
                    gorty = new float[3];
                    scene.getLayer().getViewpointUpDirection(gorty);

                    float[] orty = gorty.clone();

                    // get vector is parallel to the orty in our ObjectSpace
                    Pos.vecToObj(vpPos, orty);

                    // next, just append default direction for horizontal rotation (x plane)
                    float[] hortz = Vec3f.cross(m_matrix, 3, orty, 0);
                    Vec3f.normalize(hortz);

                    float[] hortx = Vec3f.cross(orty, hortz);

                    // There is no ROLL case, because setNavigationType and the Alt+Space handling
                    // refuse ROLL in WALK and setNavigationMode resets the type.
                    switch (m_navigationType)
                    {
                        case NavigationType.PLAN:
                        {
                            rotateMatrix(-dx, orty, 0);
                            moveMatrix(-dy, hortz, 0);
                            break;
                        }

                        case NavigationType.PAN:
                        {
                            moveMatrix(dx, hortx, 0);
                            moveMatrix(-dy, hortz, 0);
                            break;
                        }

                        case NavigationType.TURN: // look around
                        {
                            // The pitch axis is rebuilt from the up vector and axis 3, so it stays
                            // level even when the pose is tilted.
                            hortx = Vec3f.cross(
                                Vec3f.cross(orty, 0, m_matrix, 3),
                                orty);
                            rotateMatrix(dy, hortx, 0);
                            rotateMatrix(-dx, orty, 0);
                            break;
                        }
                    }
                    break;
                }

                case NavigationMode.EXAMINE:
                {
                    // EXAMINE orbits a center from getRotationCenter, converted from base space
                    // into the viewpoint's object space; PLAN and PAN moves still slide the
                    // origin.
                    float[] center = getRotationCenter(scene);
                    Pos.pntToBas(Pos.invert(vpPos), center);

                    switch (m_navigationType)
                    {
                        case NavigationType.PLAN:
                        {
                            rotateMatrix(-dx, m_matrix, 6, center);
                            moveMatrix(-dy, m_matrix, 9);
                            break;
                        }

                        case NavigationType.PAN:
                        {
                            moveMatrix(dx, m_matrix, 3);
                            moveMatrix(dy, m_matrix, 6);
                            break;
                        }

                        case NavigationType.TURN:
                        {
                            rotateMatrix(-dx, m_matrix, 6, center);
                            rotateMatrix(dy, m_matrix, 3, center);
                            break;
                        }

                        case NavigationType.ROLL:
                        {
                            rotateMatrix(dx, m_matrix, 9, center);
                            rotateMatrix(dy, m_matrix, 3, center);
                            break;
                        }
                    }
                    break;
                }
            }

            // Re-orthonormalises the axes after the rotations, so float error does not build up
            // across steps.
            straightenMatrix();

            float[] camPos = new float[12];
            // calculate collisions
            if (detectCollision)
            {
                // The collider works in base space: the old and new poses are converted and swept,
                // and the corrected pose is taken back into object space and handed to the layer.
                float[] fromPos = new float[12];
                Pos.posToBas(vpPos, oldMatrix, fromPos);

                float[] toPos = new float[12];
                Pos.posToBas(vpPos, m_matrix, toPos);

                m_collider.setViewPos(fromPos);
                if (m_navigationMode == NavigationMode.WALK)
                    m_collider.walk(fromPos, toPos, gorty, camPos);
                else
                    m_collider.fly(fromPos, toPos, camPos);

                Pos.posToObj(vpPos, camPos, m_matrix);
                layer.setCameraPosition(camPos);
            }
            else
                layer.invalidateCameraPosition();

            // The speed statistic is origin distance over elapsed time; 0.02 units in 0.02 s
            // reports 1 unit per second.
            scene.getViewerStatistics().setNavigationSpeed(Vec3f.distance(m_previousVec, m_matrix) / delay);

            // The cursor shows the dominant direction. For PAN, TURN and ROLL vertical wins only
            // when |dy| exceeds |dx|; WALK panning shows forward or back because vertical input
            // moves along hortz.
            switch (m_navigationType)
            {
                case NavigationType.PLAN:
                {
                    if (dy < 0)
                        cur = (dx < 0) ? CortonaCursor.NAVBACKLEFT : ((dx > 0) ? CortonaCursor.NAVBACKRIGHT : CortonaCursor.NAVBACK);
                    else if (dy > 0)
                        cur = (dx < 0) ? CortonaCursor.NAVFORWARDLEFT : ((dx > 0) ? CortonaCursor.NAVFORWARDRIGHT : CortonaCursor.NAVFORWARD);
                    else
                        cur = (dx < 0) ? CortonaCursor.NAVAXISLEFT : CortonaCursor.NAVAXISRIGHT;
                    break;
                }
                case NavigationType.PAN:
                {
                    if (dy > Math.abs(dx))
                        cur = (m_navigationMode == NavigationMode.WALK) ? CortonaCursor.NAVFORWARD : CortonaCursor.NAVUP;
                    else if (dy < -Math.abs(dx))
                        cur = (m_navigationMode == NavigationMode.WALK) ? CortonaCursor.NAVBACK : CortonaCursor.NAVDOWN;
                    else
                        cur = (dx < 0) ? CortonaCursor.NAVLEFT : CortonaCursor.NAVRIGHT;
                    break;
                }
                case NavigationType.TURN:
                {
                    if (dy > Math.abs(dx))
                        cur = CortonaCursor.NAVAXISFORWARD;
                    else if (dy < -Math.abs(dx))
                        cur = CortonaCursor.NAVAXISBACK;
                    else
                        cur = (dx < 0) ? CortonaCursor.NAVAXISLEFT : CortonaCursor.NAVAXISRIGHT;
                    break;
                }
                case NavigationType.ROLL:
                {
                    if (dy > Math.abs(dx))
                        cur = CortonaCursor.NAVAXISFORWARD;
                    else if (dy < -Math.abs(dx))
                        cur = CortonaCursor.NAVAXISBACK;
                    else
                        cur = (dx < 0) ? CortonaCursor.NAVCOUNTERCLOCKWISE : CortonaCursor.NAVCLOCKWISE;
                    break;
                }
            }
        }

        // Keyboard-only motion leaves the cursor alone; it changes only during a navigation drag.
        if (m_mode == kMode_Navigating)
            m_view.setCortonaCursor(cur);
   }


    /** Moves the matrix origin along the given axis.
     * @param dt - input delta, already scaled by frame time
     * @param  arr - array holding the axis
     * @param i - offset of the axis in the array
     */
    private void moveMatrix(float dt, float[] arr, int i)
    {
        // Example: dt = -5 with speed 1 and all factors 1 gives dist = -0.05, so the origin moves
        // 0.05 against the axis.
        float dist = dt * m_navigationSpeed * m_speedFactor * MOVEMENT_MULTIPLIER * m_movementMultiplier2;
        m_matrix[0] += arr[i] * dist;
        m_matrix[1] += arr[i + 1] * dist;
        m_matrix[2] += arr[i + 2] * dist;
    }

    private void rotateMatrix(float dt, float[] arr, int i)
    {
        // Rotates the axes about the vector at arr[i..i+2] by an angle in radians, so the camera
        // turns in place.
        float[] r = Pos.rotToPos(
            new float[]
                {
                arr[i], arr[i + 1], arr[i + 2], dt * m_rotationalSpeedFactor * ROTATION_MULTIPLIER * m_rotationMultiplier2
                });

        // The origin is saved and restored so that only the axes change.
        float x = m_matrix[0];
        float y = m_matrix[1];
        float z = m_matrix[2];

        Pos.posToBas(r, m_matrix);

        m_matrix[0] = x;
        m_matrix[1] = y;
        m_matrix[2] = z;
    }

    private void rotateMatrix(float dt, float[] arr, int i, float[] center)
    {
        // Orbit variant: the center is expressed in the pose's local frame (dc), the pose is
        // rotated, dc is turned back with the new axes, and the origin becomes center minus dc, so
        // the center keeps its place relative to the camera.
        float[] dc = center.clone();
        Pos.pntToBas(Pos.invert(m_matrix), dc);

        float[] r = Pos.rotToPos(
            new float[]
                {
                arr[i], arr[i + 1], arr[i + 2], dt * m_rotationalSpeedFactor * ROTATION_MULTIPLIER * m_rotationMultiplier2
                });

        Pos.posToBas(r, m_matrix);
        Pos.vecToBas(m_matrix, dc);
        Vec3f.subtract(center, dc, m_matrix);
    }

    private void modifyNavigationTypeByKeyboard(int keyCode)
    {
        // Recomputes the type from the held Alt and Space keys whenever one of them changes; other
        // keys leave it untouched, and mode NONE ignores them all. Space gives PLAN in EXAMINE and
        // TURN elsewhere, the reverse of each mode's default.
        if (m_navigationMode == NavigationMode.NONE)
            return;

        if (keyCode == KeyEvent.VK_ALT || keyCode == KeyEvent.VK_SPACE)
        {
            // Alt + Space - roll (not in walk mode)
            // Space - rotate
            // Alt - pan
            if (m_keyPressed[KeyEvent.VK_ALT] && m_keyPressed[KeyEvent.VK_SPACE] && m_navigationMode != NavigationMode.WALK)
                m_navigationType = NavigationType.ROLL;
            else if (m_keyPressed[KeyEvent.VK_SPACE])
                m_navigationType = (m_navigationMode == NavigationMode.EXAMINE) ? NavigationType.PLAN : NavigationType.TURN;
            else if (m_keyPressed[KeyEvent.VK_ALT])
                m_navigationType = NavigationType.PAN;
            else
                // back to default navigation type
                m_navigationType = (m_navigationMode == NavigationMode.EXAMINE) ? NavigationType.TURN : NavigationType.PLAN;
        }
    }

    private void updateNavigationInfo(Scene scene)
    {
        // A rebinding (by node identity) or a changed type list triggers a mode reset. Example:
        // type ["FOO", "ANY"] parses to [-2, -1], which allows every mode and prefers WALK. Names
        // are matched exactly, so "walk" is unknown.
        boolean different = false;

        // bindable stack 2 holds NavigationInfo nodes
        Node node = scene.getBindables(2).getActive();

        if ((node == null && m_prevNavigationInfo != null) || (node != null && node != m_prevNavigationInfo))
        {
            m_prevNavigationInfo = node;
            different = true;
        }

        // With no node the allowed list is emptied, which permits every mode; different is set
        // only if a node was bound before.
        if (node == null)
        {
            if (m_allowedModes.length > 0)
                m_allowedModes = new int[0];
        }
        else
        {
            // reinitialize navigation mode
            String[] arr = ((MFString)node.getField("type")).getValue();
            int[] arr2 = new int[arr.length];

            for (int i = 0; i < arr.length; i++)
            {
                Integer obj = MODE_NAMES_MAP.get(arr[i]);
                arr2[i] = (obj == null) ? NAVIGATION_MODE_UNKNOWN : obj;
            }

            // A new array is stored only when the length or an entry differs, so an unchanged node
            // causes no mode reset on each navigate call.
            if (arr2.length != m_allowedModes.length)
                different = true;

            if (!different)
            {
                for (int i = 0; i < arr.length; i++)
                {
                    if (arr2[i] != m_allowedModes[i])
                    {
                        different = true;
                        break;
                    }
                }
            }

            if (different)
                m_allowedModes = arr2;
        }

        // On any change the mode is reset to the first recognised entry of the type list; this
        // also fires the mode-changed event when m_engine is already set.
        if (different)
            setNavigationMode(getPreferredNavigationMode());
    }

    private int getPreferredNavigationMode()
    {
        // Returns the first non-negative entry, skipping ANY (-1) and unknown names (-2); it
        // returns WALK when there is none, including for an empty list.
        for (int i = 0; i < m_allowedModes.length; i++)
        {
            if (m_allowedModes[i] >= 0)
                return m_allowedModes[i];
        }

        return NavigationMode.WALK;
    }

    private boolean isNavigationModeAllowed(int mode)
    {
        // A mode is allowed when it is listed or ANY is present. A list that is empty or holds
        // only unknown names allows every mode, because unknown stays true. Example: ["FOO"]
        // allows anything, and [-2, EXAMINE] allows only EXAMINE.
        boolean unknown = true;
        for (int i = 0; i < m_allowedModes.length; i++)
        {
            if (m_allowedModes[i] == mode || m_allowedModes[i] == NAVIGATION_MODE_ANY)
                return true;
            if (m_allowedModes[i] != NAVIGATION_MODE_UNKNOWN)
                unknown = false;
        }

        return unknown;
    }

    private void straightenMatrix()
    {
        // Axis 9 is rebuilt from axes 3 and 6, then axis 3 from 6 and 9, so axis 6 keeps its
        // direction and all three become orthogonal unit vectors.
        Vec3f.cross(m_matrix, 3, m_matrix, 6, m_matrix, 9);
        Vec3f.cross(m_matrix, 6, m_matrix, 9, m_matrix, 3);
        Vec3f.normalize(m_matrix, 3);
        Vec3f.normalize(m_matrix, 6);
        Vec3f.normalize(m_matrix, 9);
    }

    private float[] getRotationCenter(Scene scene)
    {
        // Result is in base coordinates and navigate transforms it in place, which is why the
        // stored center is cloned. Precedence: the goTo point if valid, then entries 3..5 of the
        // bound node's avatarSize if it has at least six, then the center of the layer geometry's
        // bounding box.
        if (m_rotationCenterValid)
            return m_rotationCenter.clone();

        Node node = scene.getBindables(2).getActive();

        if (node != null)
        {
            float[] avatarSize = ((MFFloat)node.getField("avatarSize")).getValue();
            if (avatarSize.length >= 6)
            {
                return new float[]
                    {
                    avatarSize[3], avatarSize[4], avatarSize[5]
                    };
            }
        }

        Bounder bounder = new Bounder();

        scene.getLayer().traverseLayerGeometry(bounder);

        return bounder.getBBCenter();
    }

    private void releaseKeysAndMouse()
    {
        // Clears only the eight keys that navigation reads, resets the cursor and drops sensor
        // hover; m_mode is left unchanged.
        m_keyPressed[KeyEvent.VK_CONTROL] = false;
        m_keyPressed[KeyEvent.VK_SHIFT] = false;
        m_keyPressed[KeyEvent.VK_ALT] = false;
        m_keyPressed[KeyEvent.VK_SPACE] = false;

        m_keyPressed[KeyEvent.VK_UP] = false;
        m_keyPressed[KeyEvent.VK_LEFT] = false;
        m_keyPressed[KeyEvent.VK_RIGHT] = false;
        m_keyPressed[KeyEvent.VK_DOWN] = false;

        m_view.setCortonaCursor(CortonaCursor.DEFAULT);
        m_mouseSensorSniffer.mouseLeave();
    }
}
