/*
 * An SFColor whose value spreads to associated SFColor fields. Each change attaches this value to
 * every associated field and notifies it in list order, then runs the inherited notification.
 */
package com.syrofen.cortonaj3d.vrml.fields;

import com.syrofen.cortonaj3d.core.Field;

final class ProtoSFColor extends SFColor {
    public ProtoSFColor(final int category, final float... value) {
        super(category, value);
    }

    public void whenValueChanged() {
        if (m_assocs != null) {
            for (int i = 0; i != m_assocs.length; i++) {
                final SFColor field = m_assocs[i];
                field.attachValue(this);
                // Notifying after the attach lets handlers read the new color.
                field.whenValueChanged();
            }
        }
        super.whenValueChanged();
    }

    protected void setAssocFields(final Field[] assocs, final int associationsNum) {
        m_assocs = new SFColor[associationsNum];
        // Only the first associationsNum entries are copied; each must be an SFColor.
        System.arraycopy(assocs, 0, m_assocs, 0, associationsNum);
        if (!isEvent()) {
            for (int i = 0; i != m_assocs.length; i++) {
                m_assocs[i].attachValue(this);
            }
        }
    }

    /**
     * Null while no associations are set.
     */
    protected SFColor[] m_assocs;
}
