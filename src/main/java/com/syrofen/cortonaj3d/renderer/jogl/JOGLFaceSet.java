/*
 * Abstract JOGL face set that adds nothing to the core class.
 */
package com.syrofen.cortonaj3d.renderer.jogl;

import com.syrofen.cortonaj3d.renderer.core.FaceSet;

abstract class JOGLFaceSet extends FaceSet
{

}
