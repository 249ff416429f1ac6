/*
 * Base for per-vertex data kept as a flat float array plus an element count. Setting new data
 * notifies every registered client, such as the geometries that use it.
 */
package com.syrofen.cortonaj3d.renderer.core;

/// ATTRIBUTE SET

public abstract class AttributeSet<T extends Client> extends Master<T> {
    private float[] m_attributes;
    private int m_count = 0;

    AttributeSet() {
    }

    /**
     * The array is stored, not copied; count gives the number of elements, not floats, so the
     * array length may exceed count times the element size.
     */
    void setAttributes(float[] attributes, int count) {
        m_attributes = attributes;
        m_count = count;
        notifyClients();
    }

    final float[] attributes() {
        return m_attributes;
    }

    final int count() {
        return m_count;
    }
}
