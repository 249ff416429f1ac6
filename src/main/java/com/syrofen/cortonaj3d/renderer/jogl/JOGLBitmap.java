/*
 * Draws a bitmap as a flat quad placed in window pixels. The appearance is rendered as unlit with
 * no per-vertex colors, and an image texture is applied when one is present.
 */
package com.syrofen.cortonaj3d.renderer.jogl;

import com.syrofen.cortonaj3d.renderer.core.Appearance;
import com.syrofen.cortonaj3d.renderer.core.Bitmap;
import com.syrofen.cortonaj3d.renderer.core.Image;
import com.syrofen.cortonaj3d.renderer.core.ImageTexture;
import com.syrofen.cortonaj3d.renderer.core.LightInfo;
import com.syrofen.cortonaj3d.renderer.core.View;

import javax.media.opengl.GL;

final class JOGLBitmap extends Bitmap
{
   public void render(View view, Appearance appearance, LightInfo lightInfo, int clipFlags)
   {
      ImageTexture texture = (ImageTexture)appearance.texture();
      Image image = texture != null ? (Image)texture.image() : null;

      JOGLView joglView = (JOGLView)view;

      JOGLAppearance joglAppearance = (JOGLAppearance)appearance;
      joglAppearance.render(joglView, true, false);

      GL gl = joglView.gl();
      // Both matrices are reset after the appearance renders, because that step can leave the
      // texture matrix mode active.
      gl.glMatrixMode(GL.GL_MODELVIEW);
      gl.glLoadIdentity();

      gl.glMatrixMode(GL.GL_PROJECTION);
      gl.glLoadIdentity();
      gl.glDisable(GL.GL_CULL_FACE);

      // Pixels are mapped to the -1 to 1 range and y is flipped because window rows grow downward;
      // an 800 by 600 window with origin (100, 50) and size 200 by 100 gives x from -0.75 to -0.25
      // and y from about 0.83 to 0.5.
      double kx = 2d / view.windowWidth();
      double ky = 2d / view.windowHeight();
      int[] orig = origin(view);
      double x0 = orig[0] * kx - 1;
      double y0 = 1 - orig[1] * ky;
      double x1 = (orig[0] + width()) * kx - 1;
      double y1 = 1 - (orig[1] + height()) * ky;

      gl.glBegin(GL.GL_QUADS);
      {
         if (image != null)
         {
            // Texture coordinates cover only the bitmap's share of the image; for example, 200 of
            // 256 pixels gives an s of about 0.78.
            double s = (double)width() / image.width();
            double t = (double)height() / image.height();
            gl.glTexCoord2d(0, 0);
            gl.glVertex2d(x0, y0);
            gl.glTexCoord2d(0, t);
            gl.glVertex2d(x0, y1);
            gl.glTexCoord2d(s, t);
            gl.glVertex2d(x1, y1);
            gl.glTexCoord2d(s, 0);
            gl.glVertex2d(x1, y0);
         }
         else
         {
            gl.glVertex2d(x0, y0);
            gl.glVertex2d(x0, y1);
            gl.glVertex2d(x1, y1);
            gl.glVertex2d(x1, y0);
         }
      }
      gl.glEnd();
   }
}
