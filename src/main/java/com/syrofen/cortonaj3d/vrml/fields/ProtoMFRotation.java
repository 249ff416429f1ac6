/*
 * An MFRotation that forwards its value to associated MFRotation fields. Associations are set once
 * through setAssocFields, and every change re-attaches each associated field and notifies it ahead
 * of this field's own listeners.
 */
package com.syrofen.cortonaj3d.vrml.fields;

import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.util.FloatArray;

final class ProtoMFRotation extends MFRotation {
    public ProtoMFRotation(final int category, final FloatArray value) {
        super(category, value);
    }

    public void whenValueChanged() {
        if (m_assocs != null) {
            for (int i = 0; i != m_assocs.length; i++) {
                final MFRotation field = m_assocs[i];
                field.attachValue(this);
                field.whenValueChanged();
            }
        }
        super.whenValueChanged();
    }

    protected void setAssocFields(final Field[] assocs, final int associationsNum) {
        m_assocs = new MFRotation[associationsNum];
        System.arraycopy(assocs, 0, m_assocs, 0, associationsNum);
        // Event fields are not attached here; the first whenValueChanged call attaches them.
        if (!isEvent()) {
            for (int i = 0; i != m_assocs.length; i++) {
                m_assocs[i].attachValue(this);
            }
        }
    }

    /**
     * Null until setAssocFields, so a change before that reaches no associated field.
     */
    private MFRotation[] m_assocs = null;
}
