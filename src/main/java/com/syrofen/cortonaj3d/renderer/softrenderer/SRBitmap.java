/*
 * Bitmap whose render method is empty, so rendering one here draws nothing.
 */
package com.syrofen.cortonaj3d.renderer.softrenderer;

import com.syrofen.cortonaj3d.renderer.core.Appearance;
import com.syrofen.cortonaj3d.renderer.core.Bitmap;
import com.syrofen.cortonaj3d.renderer.core.LightInfo;
import com.syrofen.cortonaj3d.renderer.core.View;

final class SRBitmap extends Bitmap {

	@Override
	public void render(View view, Appearance appearance, LightInfo lightInfo, int mode) {
	}
}
