/*
 * Holds an image reference and hints for a texture. isValid reports true in every case, and
 * invalidate does not change that or any field.
 */
package com.syrofen.cortonaj3d.renderer.dummy;

import com.syrofen.cortonaj3d.renderer.api.RobImage;
import com.syrofen.cortonaj3d.renderer.api.RobImageTexture;

class DummyImageTexture implements RobImageTexture {

	@Override
	public void invalidate() {

	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public void setImage(RobImage value) {
		image_ = value;
	}

	@Override
	public RobImage image() {
		return image_;
	}

	@Override
	public void setHints(int hints) {
		hints_ = hints;
	}

	@Override
	public int hints() {
		return hints_;
	}

	private RobImage image_;
	private int hints_;
}
