package com.syrofen.cortonaj3d.renderer.j3drm;

import com.syrofen.cortonaj3d.renderer.core.FaceSet;

/**
 * The J3DFaceSet class.
 */
abstract class J3DFaceSet extends FaceSet {
}
