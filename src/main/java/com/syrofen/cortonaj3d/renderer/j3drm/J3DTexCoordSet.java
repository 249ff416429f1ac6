package com.syrofen.cortonaj3d.renderer.j3drm;

import com.syrofen.cortonaj3d.renderer.core.TexCoordSet;

/** Java3D implementation of TexCoordSet.
 *
 */
final class J3DTexCoordSet extends TexCoordSet {
}
