/*
 * Abstract JOGL coordinate set that adds nothing to the core class.
 */
package com.syrofen.cortonaj3d.renderer.jogl;

import com.syrofen.cortonaj3d.renderer.core.CoordSet;

abstract class JOGLCoordSet extends CoordSet
{

}
