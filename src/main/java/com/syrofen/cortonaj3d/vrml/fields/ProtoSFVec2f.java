/*
 * Two-component vector field that forwards its value to associated SFVec2f fields: they are
 * attached in setAssocFields unless the field is an event, and on each change every associate is
 * attached and notified before the inherited whenValueChanged.
 */
package com.syrofen.cortonaj3d.vrml.fields;

import com.syrofen.cortonaj3d.core.Field;

public final class ProtoSFVec2f extends SFVec2f {

    protected SFVec2f[] m_assocs = null;

    public ProtoSFVec2f(int category, float... value) {
        super(category, value);
    }

    @Override
    public void whenValueChanged() {
        if (m_assocs != null)
            for (int i = 0; i != m_assocs.length; i++) {
                SFVec2f f = m_assocs[i];
                f.attachValue(this);
                f.whenValueChanged();
            }
        // Associates are notified first, so they already hold the new value when this field's own
        // notification runs.
        super.whenValueChanged();
    }

    @Override
    protected void setAssocFields(Field[] fields, int count) {
        m_assocs = new SFVec2f[count];
        System.arraycopy(fields, 0, m_assocs, 0, count);
        // the following code sets nested association aspects
        if (!isEvent())
            for (int i = 0; i != m_assocs.length; i++)
                m_assocs[i].attachValue(this);
    }
}
