/*
 * An SFInt32 that forwards its value to associated SFInt32 fields. Each change attaches every
 * associated field to this value and notifies it, then calls the inherited notification.
 */
package com.syrofen.cortonaj3d.vrml.fields;

import com.syrofen.cortonaj3d.core.Field;

final class ProtoSFInt32 extends SFInt32 {
    public ProtoSFInt32(final int category, final int value) {
        super(category, value);
    }

    public void whenValueChanged() {
        if (m_assocs != null) {
            for (int i = 0; i != m_assocs.length; i++) {
                final SFInt32 field = m_assocs[i];
                field.attachValue(this);
                field.whenValueChanged();
            }
        }
        super.whenValueChanged();
    }

    protected void setAssocFields(final Field[] assocs, final int associationsNum) {
        m_assocs = new SFInt32[associationsNum];
        System.arraycopy(assocs, 0, m_assocs, 0, associationsNum);
        // Event fields are left unattached until the first change reaches them through
        // whenValueChanged.
        if (!isEvent()) {
            for (int i = 0; i != m_assocs.length; i++) {
                m_assocs[i].attachValue(this);
            }
        }
    }

    /**
     * Stays null until setAssocFields runs, so earlier changes notify only this field.
     */
    protected SFInt32[] m_assocs;
}
