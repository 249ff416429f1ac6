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
import com.syrofen.cortonaj3d.vrml.fields.SFVec3f;

/**
 * Generates events when the position of the local coordinate system changes.
 * <p>
 * The position is decomposed into translation, rotation, scale and scale orientation, and each changed component is sent through its output field. If the includeViewer field is TRUE, the
 * current camera transform is included.
 */
public class TransformSensor extends Node implements PositionAware
{
    /** Input slot: If enabled is TRUE, then the Node generates events if the object moves. */
    public final SFBool enabled = new SFBool(3, true);
    /** Input slot: Include the camera transform into the reported position. */
    public final SFBool includeViewer = new SFBool(3, false);


    /** Output slot: The local coordinate origin. */
    public final SFVec3f center_changed = new SFVec3f(2);
    /** Output slot: The local coordinate rotation. */
    public final SFRotation rotation_changed = new SFRotation(2);
    /** Output slot: The local coordinate scale. */
    public final SFVec3f scale_changed = new SFVec3f(2, 1, 1, 1);
    /** Output slot: The local scale orientation. */
    public final SFRotation scaleOrientation_changed = new SFRotation(2);
    /** Output slot: The local coordinate translation. */
    public final SFVec3f translation_changed = new SFVec3f(2);
    /** Output slot: Set to TRUE when any of the transform components changed. */
    public final SFBool transform_changed = new SFBool(2);

    /**
     * Last reported global position; compared against each new position so unchanged frames send
     * no events.
     */
    private final float[] m_pos = Pos.makeIdentity();
    /**
     * Latest camera inverse passed to update; only used while includeViewer is TRUE.
     */
    private final float[] m_cameraI = Pos.makeIdentity();
    private GlobalTransform m_globalTransform = null;
    /**
     * Copy of includeViewer as last applied, so completeChanges recomputes only when the field
     * actually flips.
     */
    private boolean m_includeViewer;

    public TransformSensor(Context context)
    {
        super(context);
    }

    @Override
    protected void completeChanges()
    {
        // Toggling includeViewer changes the reported position without any movement, so the
        // position is recomputed immediately instead of waiting for the next update.
        if (m_includeViewer != includeViewer.value())
        {
            m_includeViewer = includeViewer.value();
            updatePosition();
        }
    }

    @Override
    protected void whenSceneGraphChanged(GraphValidatorState state)
    {
        // Taken from the graph state on each scene graph change; stays null until then, in which
        // case the camera transform alone is reported.
        m_globalTransform = state.getGlobalTransform();
        // Registers for per-frame update calls with the current frustum and camera inverse.
        state.collectPositionAware(this, 0);
    }

    @Override
    public void update(Frustum frustum, float[] cameraI, int occurrence)
    {
        // The camera is cached even when disabled or inactive, so a later includeViewer toggle
        // uses the latest camera.
        Pos.copy(cameraI, m_cameraI);
        updatePosition();
    }

    private void updatePosition()
    {
        if (!enabled.value())
            return;
        // Nodes under an inactive branch keep their last outputs and send nothing.
        if (m_globalTransform != null && !m_globalTransform.isActiveBranch())
            return;

        // Without includeViewer an identity camera is used, so the result is the node's own global
        // transform.
        float[] cameraI = m_includeViewer ? m_cameraI : Pos.makeIdentity();

        float[] pos = m_globalTransform != null ? m_globalTransform.getViewPosition(cameraI) : cameraI;
        // Early exit keeps a static object from sending events every frame.
        if (Pos.equal(pos, m_pos))
            return;
        Pos.copy(pos, m_pos);

        float[] translation = new float[3];
        float[] rotation = new float[4];
        float[] scale = new float[3];
        float[] scaleOrientation = new float[4];
        Pos.posToTransform(pos, translation, rotation, scale, scaleOrientation);

        // Each component is compared separately so only the parts that actually differ are sent.
        boolean changed = false;

        if (!Vec3f.equals(translation_changed.value(), translation))
        {
            translation_changed.setValue(translation);
            changed = true;
        }
        if (!Rotation.equals(rotation_changed.value(), rotation))
        {
            rotation_changed.setValue(rotation);
            changed = true;
        }
        if (!Vec3f.equals(scale_changed.value(), scale))
        {
            scale_changed.setValue(scale);
            changed = true;
        }
        if (!Rotation.equals(scaleOrientation_changed.value(), scaleOrientation))
        {
            scaleOrientation_changed.setValue(scaleOrientation);
            changed = true;
        }

        // transform_changed only ever sends TRUE; it is never reset to FALSE here.
        if (changed)
            transform_changed.setValue(true);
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
        // Dispatch on length, then first character, picks one candidate; the final comparison
        // rejects other names with the same shape.
        Field f = null;
        String expected = null;
        switch (name.length())
        {
            case 7:
                expected = "enabled";
                f = enabled;
                break;
            case 13:
                switch (name.charAt(0))
                {
                    // 'i' for includeViewer versus 's' for scale_changed, both 13 characters long.
                    case 105:
                        expected = "includeViewer";
                        f = includeViewer;
                        break;
                    case 115:
                        expected = "scale_changed";
                        f = scale_changed;
                        break;
                }
                break;
            case 14:
                expected = "center_changed";
                f = center_changed;
                break;
            case 16:
                expected = "rotation_changed";
                f = rotation_changed;
                break;
            case 17:
                expected = "transform_changed";
                f = transform_changed;
                break;
            case 19:
                expected = "translation_changed";
                f = translation_changed;
                break;
            case 24:
                expected = "scaleOrientation_changed";
                f = scaleOrientation_changed;
                break;
        }
        // The reference test skips equals for interned literals; any mismatch yields null.
        if (expected != null && expected != name && !expected.equals(name))
        {
            f = null;
        }
        return f;
    }
}
