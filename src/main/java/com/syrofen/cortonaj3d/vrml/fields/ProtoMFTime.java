/*
 * An MFTime that hands its time array to associated MFTime fields. On each change every associated
 * field is attached to this value and notified, and only afterwards does the inherited
 * notification run.
 */
package com.syrofen.cortonaj3d.vrml.fields;

import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.util.DoubleArray;

final class ProtoMFTime extends MFTime {
    public ProtoMFTime(final int category, final DoubleArray value) {
        super(category, value);
    }

    public void whenValueChanged() {
        if (m_assocs != null) {
            for (int i = 0; i != m_assocs.length; i++) {
                final MFTime field = m_assocs[i];
                // Re-attaching on every change keeps an event field, skipped at setup, in step
                // with this field.
                field.attachValue(this);
                field.whenValueChanged();
            }
        }
        super.whenValueChanged();
    }

    protected void setAssocFields(final Field[] assocs, final int associationsNum) {
        m_assocs = new MFTime[associationsNum];
        System.arraycopy(assocs, 0, m_assocs, 0, associationsNum);
        if (!isEvent()) {
            for (int i = 0; i != m_assocs.length; i++) {
                m_assocs[i].attachValue(this);
            }
        }
    }

    /**
     * Stays null until setAssocFields is called.
     */
    private MFTime[] m_assocs = null;
}
