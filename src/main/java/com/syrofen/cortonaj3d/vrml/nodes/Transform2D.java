/*
 * Groups children under a 2D transform built from translation, center, rotationAngle, scale and
 * scaleOrientation, and keeps it as six floats in m_pos using Pos6f helpers. A change to any of
 * those fields marks m_pos dirty, and completeChanges rebuilds it, passes it to the renderer
 * transform m_rob and asks for a redraw. During scene validation the transform is pushed on the
 * render layer around the children. m_rob is dropped on a renderer change and rebuilt by the next
 * completeChanges or validation pass.
 */
package com.syrofen.cortonaj3d.vrml.nodes;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.GraphValidatorState;
import com.syrofen.cortonaj3d.core.GroupingNode;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.core.util.Pos6f;
import com.syrofen.cortonaj3d.renderer.api.RobTransform;
import com.syrofen.cortonaj3d.vrml.fields.SFFloat;
import com.syrofen.cortonaj3d.vrml.fields.SFVec2f;

/**
 * Transform2D node represents Transform2D
 */
public final class Transform2D extends GroupingNode {
    public final SFVec2f center = new SFVec2f(3);
    public final SFFloat rotationAngle = new SFFloat(3);
    public final SFVec2f scale = new SFVec2f(3, 1.0F, 1.0F);
    public final SFFloat scaleOrientation = new SFFloat(3);
    public final SFVec2f translation = new SFVec2f(3);

    private RobTransform m_rob;

    private static NodeTypeInfo _ti;

    /**
     * Identity until the first completeChanges, which always rebuilds because m_dirty starts true.
     */
    private final float[] m_pos = Pos6f.makeIdentity();
    private boolean m_dirty = true;

    @Override
    public void initFixedTypeInfo() {
        _ti = new NodeTypeInfo(this);
    }

    @Override
    public NodeTypeInfo getTypeInfo() {
        return _ti;
    }

    public Transform2D(Context context) {
        super(context);
        m_rob = context.getRenderWorkshop().newTransform();
    }

    /**
     * Returns the internal array, so a caller sees later rebuilds in place.
     */
    public float[] getPos() {
        return m_pos;
    }

    @Override
    protected void whenFieldChanged(Field field) {
        // Only these five fields mark m_pos dirty; super still receives every change.
        if (!m_dirty && (
            field == translation ||
            field == rotationAngle ||
            field == scale ||
            field == center ||
            field == scaleOrientation)
        ) {
            m_dirty = true;
        }
        super.whenFieldChanged(field);
    }

    @Override
    protected void completeChanges() {
        if (m_dirty) {
            m_dirty = false;
            // Scratch matrix, refilled for each step of the chain below.
            float[] q = new float[6];
            // The chain starts from translation and folds in one matrix per multiply, in this
            // order: center, rotation, scale orientation, scale, scale orientation back, then
            // center back.
            Pos6f.setTranslation(m_pos, translation.value());
            Pos6f.setTranslation(q, center.value());
            Pos6f.multiply(m_pos, q);
            // Both angles are negated here; scaleOrientation is applied as its negative before
            // scale and as its own value after it.
            Pos6f.setRotation(q, -rotationAngle.value());
            Pos6f.multiply(m_pos, q);
            Pos6f.setRotation(q, -scaleOrientation.value());
            Pos6f.multiply(m_pos, q);
            Pos6f.setScale(q, scale.value());
            Pos6f.multiply(m_pos, q);
            Pos6f.setRotation(q, scaleOrientation.value());
            Pos6f.multiply(m_pos, q);
            Pos6f.setTranslation(q, center.value());
            // The center translation is rebuilt with its first two entries negated, pairing it
            // with the earlier center step.
            q[0] = -q[0];
            q[1] = -q[1];
            Pos6f.multiply(m_pos, q);
            if(m_rob == null) {
                m_rob = getRenderWorkshop().newTransform();
            }
            m_rob.setTransform(m_pos);
            setNeedRedraw();
        }
        super.completeChanges();
    }

    @Override
    protected void whenSceneGraphChanged(GraphValidatorState state) {
        // A renderer object recreated here takes the last computed m_pos, which can lag behind a
        // pending field change.
        if(m_rob == null) {
            m_rob = getRenderWorkshop().newTransform();
            m_rob.setTransform(m_pos);
        }

        // The push and pop bracket the children, so only they are drawn with this transform.
        state.robLayer.pushTransform(m_rob);
        super.whenSceneGraphChanged(state);
        state.robLayer.popTransform();
    }

    @Override
    public void whenRendererChanged() {
        // super is called only when m_rob was set, so a repeated renderer change stops here.
        if(m_rob != null) {
            m_rob = null;
            super.whenRendererChanged();
        }
    }

    @Override
    public Field field(String name){
        Field res;
        // Switches on length first; children, addChildren and removeChildren come from the
        // grouping base class, and unknown names give null.
        switch(name.length()) {
            case 5:
                if (name.equals("scale"))
                {
                    res = scale;
                    return res;
                }
                break;
            case 6:
                if (name.equals("center"))
                {
                    res = center;
                    return res;
                }
                break;
            case 8:
                if (name.equals("children"))
                {
                    res = children;
                    return res;
                }
                break;
            case 11:
                if (name.equals("addChildren"))
                {
                    res = addChildren;
                    return res;
                }
                if (name.equals("translation"))
                {
                    res = translation;
                    return res;
                }
                break;
            case 13:
                if (name.equals("rotationAngle"))
                {
                    res = rotationAngle;
                    return res;
                }
                break;
            case 14:
                if (name.equals("removeChildren"))
                {
                    res = removeChildren;
                    return res;
                }
                break;
            case 16:
                if (name.equals("scaleOrientation"))
                {
                    res = scaleOrientation;
                    return res;
                }
                break;
            default:
                break;
        }
        return null;
    }
}
