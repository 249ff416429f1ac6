/*
 * Java 3D image texture type that adds nothing to the core ImageTexture.
 */
package com.syrofen.cortonaj3d.renderer.j3drm;

import com.syrofen.cortonaj3d.renderer.core.ImageTexture;

final class J3DImageTexture extends ImageTexture
{
}
