/*
 * Holds vertex normals and can return them negated. With flip mode on, normals() returns a
 * separate array of sign-flipped values instead of the stored one.
 */
package com.syrofen.cortonaj3d.renderer.core;

import com.syrofen.cortonaj3d.renderer.api.RobNormSet;

/**
 * Facility for vertex normal information.
 */
public class NormSet extends AttributeSet<Geometry> implements RobNormSet {
    private float[] m_normalsI = null;
    private boolean m_changed = false;
    private boolean m_flipMode = false;

    protected NormSet() {
        super();
    }

    public void setNormals(float[] normals, int count) {
        setAttributes(normals, count);
        m_changed = true;
    }

    public final float[] normals() {

        float[] src = attributes();
        if (m_flipMode && src != null) {
            // The negated copy is refilled only while the changed flag that setNormals raises is
            // set, and the buffer is reused when it already holds 3 × normalCount floats.
            if (m_changed) {
                int n = 3 * normalCount();
                if (m_normalsI == null || m_normalsI.length < n)
                    m_normalsI = new float[n];

                for (int i = 0; i < n; i++)
                    m_normalsI[i] = -src[i];
            }
            return m_normalsI;
        }

        return src;
    }

    public final int normalCount() {
        return count();
    }

    public final void setFlipMode(boolean on) {
        m_flipMode = on;
    }
}
