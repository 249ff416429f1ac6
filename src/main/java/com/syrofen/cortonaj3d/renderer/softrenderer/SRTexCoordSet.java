/*
 * Texture coordinate set that adds nothing to the inherited core TexCoordSet.
 */
package com.syrofen.cortonaj3d.renderer.softrenderer;

import com.syrofen.cortonaj3d.renderer.core.TexCoordSet;

final class SRTexCoordSet extends TexCoordSet {
}
