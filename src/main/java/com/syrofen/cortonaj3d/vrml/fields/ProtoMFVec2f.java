/*
 * An MFVec2f that shares its FloatArray with associated MFVec2f fields through attachValue, so
 * edits through one field are seen by all. Each change re-attaches and notifies every associated
 * field before this field's own notification.
 */
package com.syrofen.cortonaj3d.vrml.fields;

import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.util.FloatArray;

final class ProtoMFVec2f extends MFVec2f {
    public ProtoMFVec2f(final int category, final FloatArray value) {
        super(category, value);
    }

    public void whenValueChanged() {
        if (m_assocs != null) {
            for (int i = 0; i != m_assocs.length; i++) {
                final MFVec2f field = m_assocs[i];
                // Re-attaching matters because setOpaqueValue swaps in a new FloatArray, which the
                // associated fields would otherwise not see.
                field.attachValue(this);
                field.whenValueChanged();
            }
        }
        super.whenValueChanged();
    }

    protected void setAssocFields(final Field[] assocs, final int associationsNum) {
        m_assocs = new MFVec2f[associationsNum];
        System.arraycopy(assocs, 0, m_assocs, 0, associationsNum);
        // Event fields get the shared array only on the first change.
        if (!isEvent()) {
            for (int i = 0; i != m_assocs.length; i++) {
                m_assocs[i].attachValue(this);
            }
        }
    }

    private MFVec2f[] m_assocs = null;
}
