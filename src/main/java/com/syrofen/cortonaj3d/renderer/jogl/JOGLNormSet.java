package com.syrofen.cortonaj3d.renderer.jogl;

import com.syrofen.cortonaj3d.renderer.core.NormSet;

/**
 * Implementation of RobNormSet class.
 */
final class JOGLNormSet extends NormSet {

}
