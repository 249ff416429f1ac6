/*
 * An MFFloat that keeps a list of associated MFFloat fields in step with it. On every change each
 * one is attached to this field's value and notified, and only then does this field's own
 * notification run.
 */
package com.syrofen.cortonaj3d.vrml.fields;

import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.util.FloatArray;

final class ProtoMFFloat extends MFFloat {
    public ProtoMFFloat(final int category, final FloatArray value) {
        super(category, value);
    }

    public void whenValueChanged() {
        if (m_assocs != null) {
            for (int i = 0; i != m_assocs.length; i++) {
                final MFFloat field = m_assocs[i];
                field.attachValue(this);
                field.whenValueChanged();
            }
        }
        super.whenValueChanged();
    }

    protected void setAssocFields(final Field[] assocs, final int associationsNum) {
        m_assocs = new MFFloat[associationsNum];
        // Only the first associationsNum entries are kept; a non-MFFloat entry makes
        // System.arraycopy throw ArrayStoreException.
        System.arraycopy(assocs, 0, m_assocs, 0, associationsNum);
        if (!isEvent()) {
            for (int i = 0; i != m_assocs.length; i++) {
                m_assocs[i].attachValue(this);
            }
        }
    }

    private MFFloat[] m_assocs = null;
}
