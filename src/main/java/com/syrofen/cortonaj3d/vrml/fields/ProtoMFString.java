/*
 * An MFString that mirrors its value into associated MFString fields. setAssocFields records them
 * and attaches the non-event ones, and whenValueChanged re-attaches and notifies each in turn
 * before the inherited notification.
 */
package com.syrofen.cortonaj3d.vrml.fields;

import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.util.ArrayT;

final class ProtoMFString extends MFString {
    public ProtoMFString(final int category, final ArrayT<String> value) {
        super(category, value);
    }

    public void whenValueChanged() {
        if (m_assocs != null) {
            for (int i = 0; i != m_assocs.length; i++) {
                final MFString field = m_assocs[i];
                field.attachValue(this);
                field.whenValueChanged();
            }
        }
        super.whenValueChanged();
    }

    protected void setAssocFields(final Field[] assocs, final int associationsNum) {
        m_assocs = new MFString[associationsNum];
        // Copies the first associationsNum entries; each must be an MFString or System.arraycopy
        // throws ArrayStoreException.
        System.arraycopy(assocs, 0, m_assocs, 0, associationsNum);
        if (!isEvent()) {
            for (int i = 0; i != m_assocs.length; i++) {
                m_assocs[i].attachValue(this);
            }
        }
    }

    /**
     * Null means no associations, so the loop is skipped.
     */
    private MFString[] m_assocs = null;
}
