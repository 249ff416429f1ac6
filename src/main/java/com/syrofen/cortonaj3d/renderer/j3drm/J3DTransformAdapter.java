/*
 * Converts a renderer matrix into a 4x4 Java3D Transform3D and writes it to every TransformGroup
 * registered through attach. The matrix is given as 12 values for 3D or 6 for 2D, as float or
 * double. setMatrix only converts and marks the transform dirty. update pushes it to all groups
 * and clears the flag, while attach writes it at once only when no push is pending. A null matrix
 * resets to identity. Any other length throws UnsupportedOperationException before any state
 * changes.
 */
package com.syrofen.cortonaj3d.renderer.j3drm;

import java.util.HashSet;

import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;

final class J3DTransformAdapter {
    /**
     * Row-major 4x4 identity. The constructor copies it into m_matrix, whose last row (0, 0, 0, 1)
     * setMatrix never overwrites.
     */
    private static final float[] m_identityMatrix = new float[]
            {
                1.0f, 0.0f, 0.0f, 0.0f,
                0.0f, 1.0f, 0.0f, 0.0f,
                0.0f, 0.0f, 1.0f, 0.0f,
                0.0f, 0.0f, 0.0f, 1.0f
            };

    private float[] m_matrix = new float[16];
    /**
     * The converted transform shared by all attached groups.
     */
    private Transform3D m_transform = new Transform3D();
    /**
     * A set, so attaching the same group twice keeps one entry; update writes the groups in no
     * defined order.
     */
    private HashSet<TransformGroup> m_transformGroups = new HashSet<TransformGroup>();
    /**
     * Starts true so the first update writes the transform to the groups attached so far.
     */
    private boolean m_changed = true;

    J3DTransformAdapter() {
        java.lang.System.arraycopy(m_identityMatrix, 0, m_matrix, 0, 16);
    }

    /** Sets transformation matrix.
     *
     * @param m Transformation matrix.
     */
    void setMatrix(float[] m) {
        if (m == null) {
            // null resets the transform to identity without touching m_matrix.
            m_transform.set(m_identityMatrix);
        } else if (m.length == 12) {
            // Input layout: m[0..2] is the translation and m[3..11] a 3x3 matrix stored column by
            // column. It is written row-major into the first three rows, e.g. row 0 becomes m[3],
            // m[6], m[9], m[0].
            m_matrix[0] = m[3];
            m_matrix[1] = m[6];
            m_matrix[2] = m[9];
            m_matrix[3] = m[0];
            m_matrix[4] = m[4];
            m_matrix[5] = m[7];
            m_matrix[6] = m[10];
            m_matrix[7] = m[1];
            m_matrix[8] = m[5];
            m_matrix[9] = m[8];
            m_matrix[10] = m[11];
            m_matrix[11] = m[2];
            m_transform.set(m_matrix);
        } else if (m.length == 6) {
            // 2D layout: m[0..1] is the translation and m[2..5] a 2x2 matrix stored column by
            // column. Row 2 is fixed to (0, 0, 1, 0), so z passes through unchanged.
            m_matrix[0] = m[2];
            m_matrix[1] = m[4];
            m_matrix[2] = 0.0f;
            m_matrix[3] = m[0];
            m_matrix[4] = m[3];
            m_matrix[5] = m[5];
            m_matrix[6] = 0.0f;
            m_matrix[7] = m[1];
            m_matrix[8] = 0.0f;
            m_matrix[9] = 0.0f;
            m_matrix[10] = 1.0f;
            m_matrix[11] = 0.0f;
            m_transform.set(m_matrix);
        } else {
            throw new UnsupportedOperationException("Invalid input matrix size.");
        }
        m_changed = true;
    }

    /** Sets transformation matrix.
     *
     * @param m Transformation matrix.
     */
    void setMatrix(double[] m) {
        if (m == null) {
            m_transform.set(m_identityMatrix);
        } else if (m.length == 12) {
            // Same layout as the float overload, with every value narrowed to float.
            m_matrix[0] = (float)m[3];
            m_matrix[1] = (float)m[6];
            m_matrix[2] = (float)m[9];
            m_matrix[3] = (float)m[0];
            m_matrix[4] = (float)m[4];
            m_matrix[5] = (float)m[7];
            m_matrix[6] = (float)m[10];
            m_matrix[7] = (float)m[1];
            m_matrix[8] = (float)m[5];
            m_matrix[9] = (float)m[8];
            m_matrix[10] = (float)m[11];
            m_matrix[11] = (float)m[2];
            m_transform.set(m_matrix);
        } else if (m.length == 6) {
            m_matrix[0] = (float)m[2];
            m_matrix[1] = (float)m[4];
            m_matrix[2] = 0.0f;
            m_matrix[3] = (float)m[0];
            m_matrix[4] = (float)m[3];
            m_matrix[5] = (float)m[5];
            m_matrix[6] = 0.0f;
            m_matrix[7] = (float)m[1];
            m_matrix[8] = 0.0f;
            m_matrix[9] = 0.0f;
            m_matrix[10] = 1.0f;
            m_matrix[11] = 0.0f;
            m_transform.set(m_matrix);
        } else {
            throw new UnsupportedOperationException("Invalid input matrix size.");
        }
        m_changed = true;
    }

    /** Attaches associated j3d TransformGroup.
     *
     * @param tg Transform group to attach.
     */
    void attach(TransformGroup tg) {
        // When a change is pending, the group is left for the next update, which writes all groups
        // at once.
        if (!m_changed) {
            tg.setTransform(m_transform);
        }
        m_transformGroups.add(tg);
    }

    /** Detaches associated j3d TransformGroup.
    */
    void detach() {
        m_transformGroups.clear();
    }

    /** Updates associated j3d TransformGroup.
     */
    void update() {
        if (!m_changed) {
            return;
        }
        for (TransformGroup tg : m_transformGroups) {
            tg.setTransform(m_transform);
        }
        m_changed = false;
    }
}
