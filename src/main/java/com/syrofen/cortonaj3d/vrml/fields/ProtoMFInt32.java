/*
 * An MFInt32 whose changes spread to associated MFInt32 fields. Each associated field is attached
 * to this field's value and then notified, in list order, before the inherited notification runs.
 */
package com.syrofen.cortonaj3d.vrml.fields;

import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.util.IntArray;

final class ProtoMFInt32 extends MFInt32 {
    public ProtoMFInt32(final int category, final IntArray value) {
        super(category, value);
    }

    public void whenValueChanged() {
        if (m_assocs != null) {
            for (int i = 0; i != m_assocs.length; i++) {
                final MFInt32 field = m_assocs[i];
                field.attachValue(this);
                field.whenValueChanged();
            }
        }
        super.whenValueChanged();
    }

    protected void setAssocFields(final Field[] assocs, final int associationsNum) {
        m_assocs = new MFInt32[associationsNum];
        System.arraycopy(assocs, 0, m_assocs, 0, associationsNum);
        // Non-event fields share the value from the start; event fields wait for the first change.
        if (!isEvent()) {
            for (int i = 0; i != m_assocs.length; i++) {
                m_assocs[i].attachValue(this);
            }
        }
    }

    /**
     * Null means no associations yet, and whenValueChanged then skips the loop.
     */
    private MFInt32[] m_assocs = null;
}
