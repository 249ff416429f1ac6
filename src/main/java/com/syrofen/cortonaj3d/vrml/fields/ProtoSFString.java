/*
 * String field that forwards its value to associated SFString fields, attaching them when they are
 * set unless it is an event, and on each change re-attaching and notifying all of them before its
 * own whenValueChanged runs.
 */
package com.syrofen.cortonaj3d.vrml.fields;

import com.syrofen.cortonaj3d.core.Field;

public final class ProtoSFString extends SFString {

    private SFString[] m_assocs;

    public ProtoSFString(int category, String value) {
        super(category, value);
    }

    @Override
    public void whenValueChanged() {
        if (m_assocs != null)
            for (int i = 0; i != m_assocs.length; i++) {
                SFString f = m_assocs[i];
                // Attach again on every change, since for event fields setAssocFields skipped the
                // initial attach.
                f.attachValue(this);
                f.whenValueChanged();
            }
        super.whenValueChanged();
    }

    @Override
    protected void setAssocFields(Field[] fields, int count) {
        m_assocs = new SFString[count];
        System.arraycopy(fields, 0, m_assocs, 0, count);
        // the following code sets nested association aspects
        if (!isEvent())
            for (int i = 0; i != m_assocs.length; i++)
                m_assocs[i].attachValue(this);
    }
}
