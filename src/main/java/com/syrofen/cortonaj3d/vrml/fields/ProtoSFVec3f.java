/*
 * Three-component vector field that forwards its value to associated SFVec3f fields, attaching
 * them in setAssocFields unless the field is an event, and re-attaching and notifying each of them
 * on every change.
 */
package com.syrofen.cortonaj3d.vrml.fields;

import com.syrofen.cortonaj3d.core.Field;

public final class ProtoSFVec3f extends SFVec3f {

    protected SFVec3f[] m_assocs;

    public ProtoSFVec3f(int category, float... value) {
        super(category, value);
    }

    @Override
    public void whenValueChanged() {
        // m_assocs stays null until setAssocFields runs, so a field with no associates just runs
        // the inherited notification.
        if (m_assocs != null)
            for (int i = 0; i != m_assocs.length; i++) {
                SFVec3f f = m_assocs[i];
                f.attachValue(this);
                f.whenValueChanged();
            }
        super.whenValueChanged();
    }

    @Override
    protected void setAssocFields(Field[] fields, int count) {
        m_assocs = new SFVec3f[count];
        System.arraycopy(fields, 0, m_assocs, 0, count);
        // the following code sets nested association aspects
        if (!isEvent())
            for (int i = 0; i != m_assocs.length; i++)
                m_assocs[i].attachValue(this);
    }
}
