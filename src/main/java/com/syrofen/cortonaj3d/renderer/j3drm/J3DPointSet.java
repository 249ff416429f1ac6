/*
 * Abstract base joining the core PointSet with the J3DGeometry interface; it declares nothing
 * further.
 */
package com.syrofen.cortonaj3d.renderer.j3drm;

import com.syrofen.cortonaj3d.renderer.core.PointSet;

abstract class J3DPointSet extends PointSet implements J3DGeometry {
}
