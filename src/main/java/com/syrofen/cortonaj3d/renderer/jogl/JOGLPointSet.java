package com.syrofen.cortonaj3d.renderer.jogl;

import com.syrofen.cortonaj3d.renderer.core.PointSet;

/**
 * Implementation of RobPointSet class.
 */
abstract class JOGLPointSet extends PointSet {
}
