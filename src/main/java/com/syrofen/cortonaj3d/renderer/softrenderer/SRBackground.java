/*
 * Extends the core Background and sets a bit in m_changed when the color or the shapes change.
 * Construction and reset mark both.
 */
package com.syrofen.cortonaj3d.renderer.softrenderer;

import com.syrofen.cortonaj3d.renderer.api.RobShape;
import com.syrofen.cortonaj3d.renderer.core.Background;

final class SRBackground extends Background {

	private static final int COLOR = 1;
	private static final int GEOMETRY = 2;

	private int m_changed;

	SRBackground() {
		m_changed = COLOR | GEOMETRY;
	}

	@Override
	public void reset() {
		super.reset();
		m_changed |= COLOR | GEOMETRY;
	}

	@Override
	public void setBackColor(float[] color) {
		super.setBackColor(color);
		m_changed |= COLOR;
	}

	@Override
	public void addShape(RobShape shape) {
		super.addShape(shape);
		m_changed |= GEOMETRY;
	}
}
