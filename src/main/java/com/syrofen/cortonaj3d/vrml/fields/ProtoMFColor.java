/*
 * An MFColor that passes its value on to associated MFColor fields. setAssocFields records them,
 * and each change re-attaches every associated field and fires its notification before this
 * field's own.
 */
package com.syrofen.cortonaj3d.vrml.fields;

import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.util.FloatArray;

final class ProtoMFColor extends MFColor {
    public ProtoMFColor(final int category, final FloatArray value) {
        super(category, value);
    }

    public void whenValueChanged() {
        if (m_assocs != null) {
            for (int i = 0; i != m_assocs.length; i++) {
                final MFColor field = m_assocs[i];
                field.attachValue(this);
                field.whenValueChanged();
            }
        }
        super.whenValueChanged();
    }

    protected void setAssocFields(final Field[] assocs, final int associationsNum) {
        m_assocs = new MFColor[associationsNum];
        System.arraycopy(assocs, 0, m_assocs, 0, associationsNum);
        // Event fields skip this first attach and get the value only on the first change.
        if (!isEvent()) {
            for (int i = 0; i != m_assocs.length; i++) {
                m_assocs[i].attachValue(this);
            }
        }
    }

    /**
     * Stays null until setAssocFields runs, so earlier changes notify only this field.
     */
    private MFColor[] m_assocs = null;
}
