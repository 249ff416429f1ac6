/*
 * An SFImage that hands its PixelImage value to associated SFImage fields. setAssocFields stores
 * and, for non-event fields, attaches them, and whenValueChanged re-attaches and notifies each in
 * turn before the inherited notification.
 */
package com.syrofen.cortonaj3d.vrml.fields;

import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.util.PixelImage;

final class ProtoSFImage extends SFImage {
    public ProtoSFImage(final int category, final PixelImage value) {
        super(category, value);
    }

    public void whenValueChanged() {
        if (m_assocs != null) {
            for (int i = 0; i != m_assocs.length; i++) {
                final SFImage field = m_assocs[i];
                // The attach comes first so a handler on the associated field sees the new image.
                field.attachValue(this);
                field.whenValueChanged();
            }
        }
        super.whenValueChanged();
    }

    protected void setAssocFields(final Field[] assocs, final int associationsNum) {
        m_assocs = new SFImage[associationsNum];
        // A non-SFImage entry makes System.arraycopy throw ArrayStoreException.
        System.arraycopy(assocs, 0, m_assocs, 0, associationsNum);
        if (!isEvent()) {
            for (int i = 0; i != m_assocs.length; i++) {
                m_assocs[i].attachValue(this);
            }
        }
    }

    /**
     * Null means no associations yet.
     */
    private SFImage[] m_assocs = null;
}
