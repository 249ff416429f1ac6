/*
 * Records, as bit flags, which parts of the background changed when the back color is set, a shape
 * is added or the background is reset.
 */
package com.syrofen.cortonaj3d.renderer.jogl;

import com.syrofen.cortonaj3d.renderer.api.RobShape;
import com.syrofen.cortonaj3d.renderer.core.Background;

final class JOGLBackground extends Background
{
   private static final int COLOR = 0x01;
   private static final int GEOMETRY = 0x02;

   /**
    * Both flags start set.
    */
   private int m_changed = COLOR | GEOMETRY;

   public void reset()
   {
      super.reset();
      m_changed |= COLOR | GEOMETRY;
   }

   public void setBackColor(float[] color)
   {
      super.setBackColor(color);
      m_changed |= COLOR;
   }

   public void addShape(RobShape shape)
   {
      super.addShape(shape);
      m_changed |= GEOMETRY;
   }
}
