package com.syrofen.cortonaj3d.vrml.nodes;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.GlobalTransform;
import com.syrofen.cortonaj3d.core.GraphValidatorState;
import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.core.behaviours.PositionAware;
import com.syrofen.cortonaj3d.core.util.Frustum;
import com.syrofen.cortonaj3d.core.util.Pos;
import com.syrofen.cortonaj3d.vrml.fields.SFBool;
import com.syrofen.cortonaj3d.vrml.fields.SFTime;
import com.syrofen.cortonaj3d.vrml.fields.SFVec3f;

/**
 * Notifies when an object becomes visible in the world.
 * <p>
 * This Node becomes active when any part of the bounding box specified by the center and size fields intersects the current view. It stays active as long as any part of the bounding box is in the
 * view, and becomes inactive when the whole box leaves the view.
 * </p>
 */
public final class VisibilitySensor extends Node implements PositionAware
{
    /** Input slot: The center of the bounding box. */
    public final SFVec3f center = new SFVec3f(3);
    /** Input slot: Enable/disable the Node. If enabled is TRUE, then the Node generates events if the object becomes visible. */
    public final SFBool enabled = new SFBool(3, true);
    /** Input slot: The size of the bounding box. */
    public final SFVec3f size = new SFVec3f(3);
    /** Output slot: Reports when the object has entered the view. */
    public final SFTime enterTime = new SFTime(2);
    /** Output slot: Reports when the object has exited the view. */
    public final SFTime exitTime = new SFTime(2);
    /** Output slot: Reports whether the object is visible. */
    public final SFBool isActive = new SFBool(2);

    private GlobalTransform m_globalTransform;
    private boolean m_active = false;

    public VisibilitySensor(Context context)
    {
        super(context);
    }

    @SuppressWarnings("boxing")
    @Override
    public void update(Frustum frustum, float[] cameraI, int occurrence)
    {
        // m_globalTransform must already be set by whenSceneGraphChanged before the first update.
        float[] pos = m_globalTransform.getViewPosition(cameraI);

        float[] s = size.value();
        float[] c = center.value();

        // Box extents from center and size; for example center 0 and size 2 give -1 to 1 on that
        // axis.
        float left = c[0] - s[0] / 2;
        float right = c[0] + s[0] / 2;
        float bottom = c[1] - s[1] / 2;
        float top = c[1] + s[1] / 2;
        float back = c[2] - s[2] / 2;
        float front = c[2] + s[2] / 2;

        float[] box = { //
            left, bottom, back, //
            left, bottom, front, //
            left, top, back, //
            left, top, front, //
            right, bottom, back, //
            right, bottom, front, //
            right, top, back, //
            right, top, front,//
        };

        // Brings the eight corners into view space in place; z sits at every third index from 2.
        Pos.pntsToBas(pos, box, 8);

        // the box is invisible if all corners are behind the viewer or it lies outside a side plane
        if (box[2] > 0 && box[5] > 0 && box[8] > 0 && box[11] > 0 && box[14] > 0 && box[17] > 0 && box[20] > 0 && box[23] > 0
            || frustum.isOutsideDownPlane(box, 8)
            || frustum.isOutsideUpPlane(box, 8)
            || frustum.isOutsideLeftPlane(box, 8)
            || frustum.isOutsideRightPlane(box, 8))
        {
            m_active = false;
        }
        else
        {
            m_active = true;
        }

        // Visibility is computed even when disabled, but events are only sent while enabled.
        if (enabled.value())
        {
            if (!m_active && isActive.value())
            {
                // Exit stamps exitTime before isActive becomes FALSE; entry sets isActive before
                // enterTime.
                exitTime.setValue(getContext().getTimestamp());
                isActive.setValue(false);
            }
            else if (m_active && !isActive.value())
            {
                isActive.setValue(true);
                enterTime.setValue(getContext().getTimestamp());
            }
        }
    }

    @Override
    protected void whenSceneGraphChanged(GraphValidatorState state)
    {
        m_globalTransform = state.getGlobalTransform();
        // Registers for per-frame update calls that drive the visibility test.
        state.collectPositionAware(this, 0);
    }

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
                expected = "size";
                f = size;
                break;
            case 6:
                expected = "center";
                f = center;
                break;
            case 7:
                expected = "enabled";
                f = enabled;
                break;
            case 8:
                switch (name.charAt(0))
                {
                    // 'e' for exitTime and 'i' for isActive, both 8 characters long.
                    case 101:
                        expected = "exitTime";
                        f = exitTime;
                        break;
                    case 105:
                        expected = "isActive";
                        f = isActive;
                        break;
                }
                break;
            case 9:
                expected = "enterTime";
                f = enterTime;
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
