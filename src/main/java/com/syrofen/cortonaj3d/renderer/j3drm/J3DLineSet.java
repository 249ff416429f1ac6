/*
 * Abstract Java 3D line set joining the core LineSet with the J3DGeometry contract.
 */
package com.syrofen.cortonaj3d.renderer.j3drm;

import com.syrofen.cortonaj3d.renderer.core.LineSet;

abstract class J3DLineSet extends LineSet implements J3DGeometry
{
}
