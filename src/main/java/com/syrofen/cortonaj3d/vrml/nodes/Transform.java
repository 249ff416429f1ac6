/*
 * Groups children under a 3D transform built from translation, rotation, scale, scaleOrientation
 * and center. A change to any of those five fields marks the matrix dirty, and completeChanges
 * rebuilds m_pos with Pos.transformToPos and hands it to the renderer transform m_rob. Scene
 * validation and geometry traversal both push this node's transform before visiting the children
 * and pop it afterwards, so only the children see it. m_rob is dropped on a renderer change and
 * rebuilt by the next completeChanges or validation pass.
 */
package com.syrofen.cortonaj3d.vrml.nodes;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.GeometryTraversalState;
import com.syrofen.cortonaj3d.core.GraphValidatorState;
import com.syrofen.cortonaj3d.core.GroupingNode;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.core.behaviours.Positionable;
import com.syrofen.cortonaj3d.core.util.Pos;
import com.syrofen.cortonaj3d.renderer.api.RobTransform;
import com.syrofen.cortonaj3d.vrml.fields.SFRotation;
import com.syrofen.cortonaj3d.vrml.fields.SFVec3f;

/**
 * Transform node represents Transform
 */
public final class Transform extends GroupingNode implements Positionable {
    public final SFVec3f center = new SFVec3f(3);
    public final SFRotation rotation = new SFRotation(3);
    public final SFVec3f scale = new SFVec3f(3, 1.0F, 1.0F, 1.0F);
    public final SFRotation scaleOrientation = new SFRotation(3);
    public final SFVec3f translation = new SFVec3f(3);
    /**
     * bboxCenter and bboxSize take no part in the dirty test, so changing them does not rebuild
     * the matrix.
     */
    public final SFVec3f bboxCenter = new SFVec3f(0, 0.0F, 0.0F, 0.0F);
    public final SFVec3f bboxSize = new SFVec3f(0, -1.0F, -1.0F, -1.0F);

    private RobTransform m_rob;

    private static NodeTypeInfo _ti;

    /**
     * Identity until the first completeChanges, which always runs the rebuild because m_dirty
     * starts true.
     */
    private final float[] m_pos = Pos.makeIdentity();
    private boolean m_dirty = true;

    @Override
    public void initFixedTypeInfo() {
        _ti = new NodeTypeInfo(this);
    }

    @Override
    public NodeTypeInfo getTypeInfo() {
        return _ti;
    }

    public Transform(Context context) {
        super(context);
        m_rob = context.getRenderWorkshop().newTransform();
    }

    @Override
    protected void whenFieldChanged(Field field) {
        // Only the five transform fields mark the matrix dirty; super still sees every change,
        // including those to children.
        if (!m_dirty && (
            field == translation ||
            field == rotation ||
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
            Pos.transformToPos(
                translation.value(), rotation.value(), scale.value(), scaleOrientation.value(), center.value(), m_pos);
            // m_rob is null after whenRendererChanged, so a fresh one is made from the current
            // workshop before taking the new matrix.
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
        // A renderer object recreated here is loaded with the last computed m_pos, which can lag
        // behind a field change whose completeChanges has not run yet.
        if(m_rob == null) {
            m_rob = getRenderWorkshop().newTransform();
            m_rob.setTransform(m_pos);
        }

        // Each push is matched by a pop after the children, in reverse order, so siblings visited
        // later do not inherit this transform.
        state.pushPositionable(this);

        state.robLayer.pushTransform(m_rob);
        super.whenSceneGraphChanged(state);
        state.robLayer.popTransform();

        state.popPositionable();
    }

    @Override
    protected void whenTraversingGeometry(GeometryTraversalState state) {
        // The children's geometry is traversed under this node's matrix, which is popped once they
        // are done.
        state.pushPositionableNode(this, m_pos);
        children.traverseGeometry(state);
        state.popPositionableNode();
    }

    @Override
    public void whenRendererChanged() {
        // Dropping m_rob lets it be rebuilt for the new renderer; super is called only when m_rob
        // was set, so a repeated call stops here.
        if(m_rob != null) {
            m_rob = null;
            super.whenRendererChanged();
        }
    }

    @Override
    public void getPosition(float[] viewPos, float[] pos) {
        // Copies the first twelve floats of m_pos into pos and ignores viewPos, which matches
        // isViewPositionDependent returning false.
        System.arraycopy(m_pos, 0, pos, 0, 12);
    }

    @Override
    public boolean isViewPositionDependent() {
        return false;
    }

    @Override
    public Field field(String name){
        Field res;
        // Also resolves children, addChildren and removeChildren, which come from the grouping
        // base class; unknown names give null.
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
                if (name.equals("bboxSize"))
                {
                    res = bboxSize;
                    return res;
                }
                if (name.equals("children"))
                {
                    res = children;
                    return res;
                }
                if (name.equals("rotation"))
                {
                    res = rotation;
                    return res;
                }
                break;
            case 10:
                if (name.equals("bboxCenter"))
                {
                    res = bboxCenter;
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
