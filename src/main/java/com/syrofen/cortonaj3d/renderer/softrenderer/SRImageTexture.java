/*
 * Software-renderer texture that face rendering casts appearance textures to.
 */
package com.syrofen.cortonaj3d.renderer.softrenderer;

import com.syrofen.cortonaj3d.renderer.core.ImageTexture;

final class SRImageTexture extends ImageTexture
{
}
