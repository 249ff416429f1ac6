/*
 * Texture contract for JOGL: render takes the view and a texture transform and returns a boolean.
 */
package com.syrofen.cortonaj3d.renderer.jogl;

import com.syrofen.cortonaj3d.renderer.core.Texture;

interface JOGLTexture extends Texture {
	boolean render(JOGLView view, float[] textureTransform);
}
