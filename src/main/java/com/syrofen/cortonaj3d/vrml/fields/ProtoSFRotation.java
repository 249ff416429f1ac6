/*
 * Rotation field that forwards its value to associated SFRotation fields: setAssocFields records
 * them and, unless the field is an event, attaches them at once; whenValueChanged re-attaches and
 * notifies every associate, then runs the inherited notification.
 */
package com.syrofen.cortonaj3d.vrml.fields;

import com.syrofen.cortonaj3d.core.Field;

public class ProtoSFRotation extends SFRotation {

    protected SFRotation[] m_assocs = null;

    public ProtoSFRotation(int category, float... value) {
        super(category, value);
    }

    @Override
    public void whenValueChanged() {
        if (m_assocs != null)
            for (int i = 0; i != m_assocs.length; i++) {
                SFRotation f = m_assocs[i];
                f.attachValue(this);
                f.whenValueChanged();
            }
        super.whenValueChanged();
    }

    @Override
    protected void setAssocFields(Field[] fields, int count) {
        m_assocs = new SFRotation[count];
        // A non-SFRotation entry in the first count slots makes arraycopy throw
        // ArrayStoreException.
        System.arraycopy(fields, 0, m_assocs, 0, count);
        // the following code sets nested association aspects
        if (!isEvent())
            for (int i = 0; i != m_assocs.length; i++)
                m_assocs[i].attachValue(this);
    }
}
