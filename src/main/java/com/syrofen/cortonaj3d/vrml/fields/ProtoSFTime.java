/*
 * Time field that forwards its value to associated SFTime fields and also lets them take part in
 * change approval: willChangeValue consults the associates, and setAssocFields refreshes the
 * approval setting from the new list after attaching them.
 */
package com.syrofen.cortonaj3d.vrml.fields;

import com.syrofen.cortonaj3d.core.Field;

public final class ProtoSFTime extends SFTime {

    protected SFTime[] m_assocs = null;

    public ProtoSFTime(int category, double value) {
        super(category, value);
    }

    @Override
    public void whenValueChanged() {
        if (m_assocs != null)
            for (int i = 0; i != m_assocs.length; i++) {
                SFTime f = m_assocs[i];
                f.attachValue(this);
                f.whenValueChanged();
            }
        super.whenValueChanged();
    }

    @Override
    protected boolean willChangeValue(Object value) {
        return willChangeValue(m_assocs, value);
    }

    @Override
    protected void setAssocFields(Field[] fields, int count) {
        m_assocs = new SFTime[count];
        System.arraycopy(fields, 0, m_assocs, 0, count);
        if (!isEvent())
            for (int i = 0; i != m_assocs.length; i++)
                m_assocs[i].attachValue(this);
        // Runs after m_assocs is replaced, so the approval setting reflects the current
        // associates.
        updateNeedChangeValueApproval(m_assocs);
    }
}
