/*
 * Tracks whether the view position lies inside a box given by center and size, and reports entry,
 * exit, position and orientation through its output fields. Each update asks the stored global
 * transform for the view position, process runs the inside test and computes the values to send,
 * and postProcess compares them with what was last sent. The transform is captured in
 * whenSceneGraphChanged, which must run before update because update dereferences it
 * unconditionally.
 */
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
import com.syrofen.cortonaj3d.core.util.Rotation;
import com.syrofen.cortonaj3d.core.util.Vec3f;
import com.syrofen.cortonaj3d.vrml.fields.SFBool;
import com.syrofen.cortonaj3d.vrml.fields.SFRotation;
import com.syrofen.cortonaj3d.vrml.fields.SFTime;
import com.syrofen.cortonaj3d.vrml.fields.SFVec3f;

public final class ProximitySensor extends Node implements PositionAware
{
    public final SFVec3f center = new SFVec3f(3);

    public final SFVec3f size = new SFVec3f(3);

    public final SFBool enabled = new SFBool(3, true);

    public final SFBool isActive = new SFBool(2);

    public final SFVec3f position_changed = new SFVec3f(2);

    public final SFRotation orientation_changed = new SFRotation(2);

    public final SFTime enterTime = new SFTime(2);

    public final SFTime exitTime = new SFTime(2);

    /**
     * Result of the latest process call; postProcess turns changes in it into isActive, enterTime
     * and exitTime.
     */
    private boolean m_active = false;

    /**
     * Position and rotation computed by process for postProcess to send; they keep their last
     * contents while the sensor is outside.
     */
    private float[] m_posToSend = new float[3];

    private float[] m_rotToSend = new float[4];

    private GlobalTransform m_globalTransform;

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

    public ProximitySensor(Context ctx)
    {
        super(ctx);
    }

    public void update(Frustum frustum, float[] cameraI, int occurrence)
    {
        float[] pos = m_globalTransform.getViewPosition(cameraI);
        process(pos);
        postProcess();
    }

    private void process(float[] pos)
    {
        // Reset first so that a disabled sensor or an empty box counts as outside, which makes
        // postProcess emit exitTime if the view was inside.
        m_active = false;

        if (!enabled.value())
            return;
        if (size.is0())
            return;

        float[] sizeValue = size.value();
        float[] centerValue = center.value();

        float[] camera = new float[3];
        // The point from pntZeroToObj is shifted by center and tested against half of each size
        // component; abs makes a negative component behave like its positive.
        Pos.pntZeroToObj(pos, camera);
        float[] cam = new float[] {camera[0] - centerValue[0], camera[1] - centerValue[1], camera[2] - centerValue[2]};
        float w2 = Math.abs(sizeValue[0]) * 0.5f;
        float h2 = Math.abs(sizeValue[1]) * 0.5f;
        float d2 = Math.abs(sizeValue[2]) * 0.5f;

        // Bounds are inclusive. Example: size (4, 2, 2) and center (1, 0, 0) give half-extents 2,
        // 1, 1, so a point at (2.5, 0.5, -1) becomes cam (1.5, 0.5, -1) and counts as inside.
        if (cam[0] >= -w2 && cam[0] <= w2 && cam[1] >= -h2 && cam[1] <= h2 && cam[2] >= -d2 && cam[2] <= d2)
        {
            m_active = true;
            // position_changed receives the point before center is subtracted.
            m_posToSend = camera;

            float[] p = new float[12];

            Pos.posToObj(pos, Pos.makeIdentity(), p);

            // The three vectors at offsets 3, 6 and 9 of the 12-float result are scaled to unit
            // length before posToRot turns them into the four-float rotation.
            Vec3f.normalize(p, 3);
            Vec3f.normalize(p, 6);
            Vec3f.normalize(p, 9);

            Pos.posToRot(p, m_rotToSend);
        }
    }

    private void postProcess()
    {
        boolean positionChanged = false;
        boolean rotationChanged = false;

        if (m_active)
        {
            // On entry both outputs are sent even if they equal the values from the previous
            // visit.
            if (!isActive.value())
            {
                isActive.setValue(true);
                enterTime.setValue(getContext().getTimestamp());
                positionChanged = true;
                rotationChanged = true;
            }
            else
            {
                // While staying inside, outputs are sent only when they differ from the last sent
                // value, so a still view produces no position or orientation events.
                positionChanged = !Vec3f.equals(position_changed.value(), m_posToSend);
                rotationChanged = !Rotation.equals(orientation_changed.value(), m_rotToSend);
            }
        }
        else
        {
            // On exit only isActive and exitTime change; position_changed and orientation_changed
            // keep their last values.
            if (isActive.value())
            {
                isActive.setValue(false);
                exitTime.setValue(getContext().getTimestamp());
            }
        }

        if (positionChanged)
            position_changed.setValue(m_posToSend);

        if (rotationChanged)
            orientation_changed.setValue(m_rotToSend);
    }

    @Override
    protected void whenSceneGraphChanged(GraphValidatorState state)
    {
        // The transform captured here is the one update reads until the scene graph changes again.
        m_globalTransform = state.getGlobalTransform();
        state.collectPositionAware(this, 0);
    }

    @Override
    public Field field(String name)
    {
        Field result=null;
        String expected=null;
        switch (name.length()) {
            case 4:	expected="size"; result=this.size; break;
            case 6:	expected="center"; result=this.center; break;
            case 7:	expected="enabled"; result=this.enabled; break;
            // Two names have length 8, so the first character separates exitTime from isActive.
            case 8:	switch(name.charAt(0)) {
                case 101:	expected="exitTime"; result=this.exitTime; break;
                case 105:	expected="isActive"; result=this.isActive; break;
            } break;
            case 9:	expected="enterTime"; result=this.enterTime; break;
            case 16:	expected="position_changed"; result=this.position_changed; break;
            case 19:	expected="orientation_changed"; result=this.orientation_changed; break;
        }
        if(expected!=null && expected!=name && !expected.equals(name)) result=null;
        return result;
    }
}
