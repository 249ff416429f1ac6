/*
 * Transform subclass that sets m_choiceChanged after each choice change; the flag starts true.
 */
package com.syrofen.cortonaj3d.renderer.jogl;

import com.syrofen.cortonaj3d.renderer.core.Transform;

final class JOGLTransform extends Transform {
	private boolean m_choiceChanged = true;

	@Override
	public void setWhichChoice(int choice) {
		super.setWhichChoice(choice);
		m_choiceChanged = true;
	}
}
