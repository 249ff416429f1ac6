/*
 * Keeps a renderer-side normal set in step with the vector field. completeChanges pushes the
 * field's floats into the set, counting three floats per normal, and records the current frame
 * number. When the renderer changes, the old set is dropped. A new set is requested from the
 * current render workshop on the next completeChanges or getRobThing call, so getRobThing never
 * hands out the dropped set.
 */
package com.syrofen.cortonaj3d.vrml.nodes;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.core.util.FloatArray;
import com.syrofen.cortonaj3d.renderer.api.RobNormSet;
import com.syrofen.cortonaj3d.vrml.fields.MFVec3f;

/**
 * Cortona3D Normal node implementation.
 */
public final class Normal extends Node {

    public final MFVec3f vector = new MFVec3f(3);


    private RobNormSet m_rob;
    private int m_lastModified;

    private static NodeTypeInfo _ti;

    @Override
    public void initFixedTypeInfo() {
        _ti = new NodeTypeInfo(this);
    }

    @Override
    public NodeTypeInfo getTypeInfo() {
        return _ti;
    }

    public Normal(Context context) {
        super(context);
        m_lastModified = 0;
        m_rob = context.getRenderWorkshop().newNormSet();
    }

    @Override
    protected void completeChanges() {
        if (m_rob == null)
            m_rob = getRenderWorkshop().newNormSet(); // renderer may have changed

        FloatArray v = vector.value();
        // The floats are read in threes, so 9 floats give 3 normals. A trailing partial triple is
        // left out of the count.
        m_rob.setNormals(v.data(), v.size() / 3);
        m_lastModified = getCurrentFrameNumber();
        setNeedRedraw();
    }

    /**
     * @see Node#whenRendererChanged()
     */
    @Override
    public void whenRendererChanged() {
        m_rob = null; // disconnect from the old renderer. a new one is created at next |completeChanges()| call
    }

    /**
     * Retrieves the last modification number.
     *
     * @return last modification number
     */
    public final int getLastModified() {
        return m_lastModified;
    }

    /**
     * This forces a rebuild after the set was dropped, so the caller receives a set built for the
     * current renderer and filled with the current vectors.
     */
    public final RobNormSet getRobThing() {
        if (m_rob == null)
            completeChanges();
        return m_rob;
    }

    @Override
    public Field field(String name) {
        // Only the exact name "vector" resolves; any other name gives null.
        return "vector".equals(name) ? vector : null;
    }
}
