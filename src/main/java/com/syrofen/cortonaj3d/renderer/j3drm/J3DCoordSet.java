package com.syrofen.cortonaj3d.renderer.j3drm;

import com.syrofen.cortonaj3d.renderer.core.CoordSet;

/**
 * The J3DCoordSet class.
 */
abstract class J3DCoordSet extends CoordSet {
}
