/*
 * An MFVec3f that shares its FloatArray with associated MFVec3f fields, and makeProtoField builds
 * it from a copy of the source value. Every change re-attaches each associated field to that array
 * and notifies it, then runs the inherited notification.
 */
package com.syrofen.cortonaj3d.vrml.fields;

import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.util.FloatArray;

final class ProtoMFVec3f extends MFVec3f {
    public ProtoMFVec3f(final int category, final FloatArray value) {
        super(category, value);
    }

    public void whenValueChanged() {
        if (m_assocs != null) {
            for (int i = 0; i != m_assocs.length; i++) {
                final MFVec3f field = m_assocs[i];
                // Needed after setOpaqueValue, which replaces the array reference rather than
                // editing it.
                field.attachValue(this);
                field.whenValueChanged();
            }
        }
        super.whenValueChanged();
    }

    protected void setAssocFields(final Field[] assocs, final int associationsNum) {
        m_assocs = new MFVec3f[associationsNum];
        // Keeps only the first associationsNum entries; each must be an MFVec3f, or arraycopy
        // throws.
        System.arraycopy(assocs, 0, m_assocs, 0, associationsNum);
        if (!isEvent()) {
            for (int i = 0; i != m_assocs.length; i++) {
                m_assocs[i].attachValue(this);
            }
        }
    }

    protected MFVec3f[] m_assocs = null;
}
