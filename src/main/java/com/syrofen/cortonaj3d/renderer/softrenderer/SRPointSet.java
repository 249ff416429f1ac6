package com.syrofen.cortonaj3d.renderer.softrenderer;

import com.syrofen.cortonaj3d.renderer.core.PointSet;

/**
 * Defines a set of points which uses points as the geometry primitives.
 */
abstract class SRPointSet extends PointSet
{
}
