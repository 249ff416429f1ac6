/*
 * JOGL color set that keeps the core behavior unchanged.
 */
package com.syrofen.cortonaj3d.renderer.jogl;

import com.syrofen.cortonaj3d.renderer.core.ColorSet;

final class JOGLColorSet extends ColorSet
{

}
