package com.syrofen.cortonaj3d.vrml.nodes;

import com.syrofen.cortonaj3d.core.BindableNode;
import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.GlobalTransform;
import com.syrofen.cortonaj3d.core.GraphValidatorState;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.core.behaviours.Bindable;
import com.syrofen.cortonaj3d.core.util.Pos;
import com.syrofen.cortonaj3d.vrml.fields.SFBool;
import com.syrofen.cortonaj3d.vrml.fields.SFFloat;
import com.syrofen.cortonaj3d.vrml.fields.SFRotation;
import com.syrofen.cortonaj3d.vrml.fields.SFString;
import com.syrofen.cortonaj3d.vrml.fields.SFTime;
import com.syrofen.cortonaj3d.vrml.fields.SFVec3f;

/**
 * Defines a specific viewpoint in the scene.
 */
public final class Viewpoint extends BindableNode
{
    /** Input slot: Perspective view frustum field of view angle. */
    public final SFFloat fieldOfView = new SFFloat(3, 0.785398f);
    /**
     * Input slot: If jump is TRUE, the user's view "jumps" (is translated and rotated) to the Viewpoint.
     * <p>
     * If jump is FALSE, the user's view is animated from the old value to the new value.
     */
    public final SFBool jump = new SFBool(3, true);
    /** Input slot: Orientation of the viewpoint. */
    public final SFRotation orientation = new SFRotation(3);
    /** Input slot: Position ("x y z") relative to enclosing transform coordinate system. */
    public final SFVec3f position = new SFVec3f(3, 0, 0, 10);
    /** Input slot: Description of the viewpoint. */
    public final SFString description = new SFString(0);
    /** Output slot: The time when this node was bound or unbound. */
    public final SFTime bindTime = new SFTime(2);

    /**
     * Starts dirty so the first completeChanges builds m_pos from the field values.
     */
    private boolean m_dirty = true;
    /**
     * Local frame in the 12-float layout of defaultPos: translation, then three axes.
     */
    private float[] m_pos;
    private GlobalTransform m_globalTransform = null;

    /**
     * Creates a viewpoint node.
     *
     * @param context
     *            an enclosing context
     */
    public Viewpoint(Context context)
    {
        super(context);
        // Cloned so writes into m_pos never alter the shared defaultPos array.
        m_pos = defaultPos.clone();
    }

    @Override
    protected void whenFieldChanged(Field field)
    {
        // Position and orientation changes are batched: the matrix is rebuilt once in
        // completeChanges however many fields change.
        if (field == position || field == orientation)
        {
            m_dirty = true;
            enqueueCompleteChanges();
        }
        else if (field == fieldOfView)
        {
            // A field of view change needs no matrix rebuild, only a new modification stamp so
            // consumers notice it, and a redraw request from completeChanges.
            m_lastModified = getCurrentFrameNumber();
            enqueueCompleteChanges();
        }
        else
        {
            super.whenFieldChanged(field);
        }
    }

    @Override
    protected void completeChanges()
    {
        if (m_dirty)
        {
            m_dirty = false;

            m_lastModified = getCurrentFrameNumber();
            // Orientation must be written before the position: rotToPos fills the axes and
            // position.getValue then fills the translation part.
            Pos.rotToPos(orientation.value(), m_pos);
            position.getValue(m_pos);
        }

        // Only the bound viewpoint affects the picture, so unbound ones do not request a redraw.
        if (isBound.getValue())
        {
            setNeedRedraw();
        }
    }

    @Override
    protected void whenSceneGraphChanged(GraphValidatorState state)
    {
        m_globalTransform = state.getGlobalTransform();
        super.whenSceneGraphChanged(state);
    }

    /**
     * Returns a global transform of this node.
     *
     * @return a global transform of this node, or <code>null</code> if the node has no global transform.
     */
    public float[] getGlobalTransform()
    {
        // Identity camera and base give the node's global transform alone.
        return m_globalTransform == null ? null : m_globalTransform.getPosition(Pos.identity, Pos.identity);
    }

    /**
     * Returns the local position (the position of the viewpoint relative to the nearest ancestor transform).
     *
     * @return the local position, not <code>null</code>.
     */
    public float[] getLocalPosition()
    {
        // Returns the internal array, not a copy; callers must not modify it.
        return m_pos;
    }

    /**
     * Returns the global viewpoint position.
     *
     * @return a global viewpoint position, not <code>null</code>.
     */
    public float[] getGlobalPosition()
    {
        // Without a global transform the local frame is already the global one; the internal array
        // is returned directly.
        if (m_globalTransform == null)
            return m_pos;
        float[] pos = new float[12];
        // Composes the ancestor global transform with the local frame into a fresh array.
        Pos.posToBas(m_globalTransform.getPosition(Pos.identity, Pos.identity), m_pos, pos);
        return pos;
    }

    public static float[] getPosition(Viewpoint node)
    {
        // With no viewpoint, the shared defaultPos array itself is returned and must not be
        // modified.
        return node != null ? node.getGlobalPosition() : defaultPos;
    }

    public static float[] getDefaultPosition()
    {
        return defaultPos.clone();
    }

    public static void getDefaultPosition(float[] value)
    {
        System.arraycopy(defaultPos, 0, value, 0, 12);
    }

    /**
     * Same as the default position but with the z translation negated: 10 becomes -10.
     */
    public static void getDefaultPositionI(float[] value)
    {
        System.arraycopy(defaultPos, 0, value, 0, 12);
        value[2] = -defaultPos[2];
    }

    @Override
    public final int getBindableType()
    {
        return Bindable.Viewpoint;
    }

    @Override
    public final void setBound(boolean value)
    {
        super.setBound(value);
        // Both binding and unbinding stamp bindTime with the current time.
        bindTime.setValue(getCurrentTimestamp());
    }

    /**
     * Frame number of the last position, orientation or field of view change.
     */
    public final int getLastModified()
    {
        return m_lastModified;
    }

    /** Default position: translation followed by the three axes. */
    public static final float[] defaultPos = {
        0, 0, 10, //
        1, 0, 0, //
        0, 1, 0, //
        0, 0, 1 //
    };
    public static final float defaultFOV = 0.785398f;

    private int m_lastModified;

    private static NodeTypeInfo _ti;

    @Override
    public void initFixedTypeInfo()
    {
        _ti = new NodeTypeInfo(this);
    }

    @Override
    public NodeTypeInfo getTypeInfo()
    {
        return _ti;
    }

    /**
     * Finds a field with a given name.
     *
     * @param name
     *            the name of a field
     * @return a field with a given name, or null if this nodetype has no fields with a given name
     */
    @Override
    public Field field(String name)
    {
        Field f = null;
        String expected = null;
        switch (name.length())
        {
            case 4:
                expected = "jump";
                f = jump;
                break;
            case 7:
                expected = "isBound";
                f = isBound;
                break;
            case 8:
                switch (name.charAt(0))
                {
                    // First characters 'b', 'p' and 's' separate the three 8-character names.
                    case 98:
                        expected = "bindTime";
                        f = bindTime;
                        break;
                    case 112:
                        expected = "position";
                        f = position;
                        break;
                    case 115:
                        expected = "set_bind";
                        f = set_bind;
                        break;
                }
                break;
            case 11:
                switch (name.charAt(0))
                {
                    // First characters 'd', 'f' and 'o' separate the three 11-character names.
                    case 100:
                        expected = "description";
                        f = description;
                        break;
                    case 102:
                        expected = "fieldOfView";
                        f = fieldOfView;
                        break;
                    case 111:
                        expected = "orientation";
                        f = orientation;
                        break;
                }
                break;
        }
        // Rejects names that only match the length and first-character dispatch.
        if (expected != null && expected != name && !expected.equals(name))
        {
            f = null;
        }
        return f;
    }
}
