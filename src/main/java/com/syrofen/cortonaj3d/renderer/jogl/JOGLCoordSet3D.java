/*
 * JOGL coordinate set in which each coordinate has three components.
 */
package com.syrofen.cortonaj3d.renderer.jogl;

final class JOGLCoordSet3D extends JOGLCoordSet
{
   public int dim()
   {
      return 3;
   }
}
