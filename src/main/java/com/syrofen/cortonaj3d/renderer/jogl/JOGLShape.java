/*
 * Shape subclass that sets m_changed whenever a new appearance or geometry is stored, after the
 * base class has recorded the value.
 */
package com.syrofen.cortonaj3d.renderer.jogl;

import com.syrofen.cortonaj3d.renderer.api.RobAppearance;
import com.syrofen.cortonaj3d.renderer.api.RobGeometry;
import com.syrofen.cortonaj3d.renderer.core.Shape;

final class JOGLShape extends Shape {
	private boolean m_changed = false;

	@Override
	public void setAppearance(RobAppearance appearance) {
		super.setAppearance(appearance);
		m_changed = true;
	}

	@Override
	public void setGeometry(RobGeometry geometry) {
		super.setGeometry(geometry);
		m_changed = true;
	}
}
