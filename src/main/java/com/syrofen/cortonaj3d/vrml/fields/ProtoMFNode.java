/*
 * An MFNode that republishes its node array to associated MFNode fields. setAssocFields stores
 * and, for non-event fields, attaches them, and each change re-attaches and notifies every one
 * before calling the inherited notification.
 */
package com.syrofen.cortonaj3d.vrml.fields;

import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.core.util.ArrayT;

final class ProtoMFNode extends MFNode {
    public ProtoMFNode(int category, ArrayT<Node> value) {
        super(category, value);
    }

    public void whenValueChanged() {
        if (m_assocs != null) {
            for (int i = 0; i != m_assocs.length; i++) {
                final MFNode field = m_assocs[i];
                // Attaching comes before notifying, so handlers on the associated field see the
                // new value.
                field.attachValue(this);
                field.whenValueChanged();
            }
        }
        super.whenValueChanged();
    }

    /**
     * An associationsNum of zero gives an empty list, so changes then notify only this field.
     */
    protected void setAssocFields(final Field[] assocs, final int associationsNum) {
        m_assocs = new MFNode[associationsNum];
        System.arraycopy(assocs, 0, m_assocs, 0, associationsNum);
        if (!isEvent()) {
            for (int i = 0; i != m_assocs.length; i++) {
                m_assocs[i].attachValue(this);
            }
        }
    }

    private MFNode[] m_assocs = null;
}
