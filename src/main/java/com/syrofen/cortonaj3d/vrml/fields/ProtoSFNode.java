/*
 * Keeps a set of associated SFNode fields in step with this one: setAssocFields stores them, and
 * each whenValueChanged copies this node into every associate and notifies it before this field's
 * own notification runs.
 */
package com.syrofen.cortonaj3d.vrml.fields;

import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.Node;

public final class ProtoSFNode extends SFNode {

    protected SFNode[] m_assocs;

    public ProtoSFNode(int category, Node value) {
        super(category, value);
    }

    @Override
    public void whenValueChanged() {
        if (m_assocs != null)
            for (int i = 0; i != m_assocs.length; i++) {
                SFNode f = m_assocs[i];
                f.attachValue(this);
                f.whenValueChanged();
            }
        super.whenValueChanged();
    }

    @Override
    protected void setAssocFields(Field[] fields, int count) {
        m_assocs = new SFNode[count];
        // arraycopy throws ArrayStoreException if any of the first count entries is not an SFNode;
        // entries past count are ignored.
        System.arraycopy(fields, 0, m_assocs, 0, count);
        // the following code sets nested association aspects
        if (!isEvent())
            for (int i = 0; i != m_assocs.length; i++)
                m_assocs[i].attachValue(this);
    }
}
