/*
 * Bitmap type for the Java 3D renderer; its render override draws nothing.
 */
package com.syrofen.cortonaj3d.renderer.j3drm;

import com.syrofen.cortonaj3d.renderer.core.Appearance;
import com.syrofen.cortonaj3d.renderer.core.Bitmap;
import com.syrofen.cortonaj3d.renderer.core.LightInfo;
import com.syrofen.cortonaj3d.renderer.core.View;

/**
 * The J3DBitmap class.
 */
final class J3DBitmap extends Bitmap {
    @Override
    public void render(View view, Appearance appearance, LightInfo lightInfo, int clipFlags) {
    }
}
