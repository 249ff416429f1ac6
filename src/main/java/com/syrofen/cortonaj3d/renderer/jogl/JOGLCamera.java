package com.syrofen.cortonaj3d.renderer.jogl;

import com.syrofen.cortonaj3d.renderer.core.View;

/**
 * Implemented by cameras that load their own projection matrix.
 */
interface JOGLCamera
{
   /** Sets up projection transformation matrix */
   void prepareProjection(View view, double znear, double zfar);
}
