/*
 * An SFFloat that keeps associated SFFloat fields in step with it. They are recorded once through
 * setAssocFields, and every change re-attaches and notifies each one before this field's own
 * listeners.
 */
package com.syrofen.cortonaj3d.vrml.fields;

import com.syrofen.cortonaj3d.core.Field;

final class ProtoSFFloat extends SFFloat {
    public ProtoSFFloat(final int category, final float value) {
        super(category, value);
    }

    public void whenValueChanged() {
        if (m_assocs != null) {
            for (int i = 0; i != m_assocs.length; i++) {
                final SFFloat field = m_assocs[i];
                field.attachValue(this);
                field.whenValueChanged();
            }
        }
        super.whenValueChanged();
    }

    protected void setAssocFields(final Field[] assocs, final int associationsNum) {
        m_assocs = new SFFloat[associationsNum];
        System.arraycopy(assocs, 0, m_assocs, 0, associationsNum);
        // Non-event fields are attached now; event fields are attached on the first change.
        if (!isEvent()) {
            for (int i = 0; i != m_assocs.length; i++) {
                m_assocs[i].attachValue(this);
            }
        }
    }

    /**
     * Null until setAssocFields; the null check in whenValueChanged covers that.
     */
    protected SFFloat[] m_assocs;
}
