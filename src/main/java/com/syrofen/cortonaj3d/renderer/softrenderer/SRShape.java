/*
 * Software-renderer shape that sets a private flag whenever its appearance or geometry is
 * replaced, after the base class has stored the new value.
 */
package com.syrofen.cortonaj3d.renderer.softrenderer;

import com.syrofen.cortonaj3d.renderer.api.RobAppearance;
import com.syrofen.cortonaj3d.renderer.api.RobGeometry;
import com.syrofen.cortonaj3d.renderer.core.Shape;

final class SRShape extends Shape {

    private boolean m_changed = false;

    public void setAppearance(RobAppearance appearance) {
        super.setAppearance(appearance);
        m_changed = true;
    }

    public void setGeometry(RobGeometry geometry) {
        super.setGeometry(geometry);
        m_changed = true;
    }
}
