package com.syrofen.cortonaj3d.renderer.jogl;

import com.syrofen.cortonaj3d.renderer.core.LineSet;

/**
 * Implementation of RobLineSet class.
 */
abstract class JOGLLineSet extends LineSet {
}
