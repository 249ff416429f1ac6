/*
 * Applies a directional light to one OpenGL light slot. Setters mark changed properties with bit
 * flags, and render rebuilds only the affected cached arrays and clears the flags. render then
 * writes every light parameter to the given id on each call.
 */
package com.syrofen.cortonaj3d.renderer.jogl;

import com.syrofen.cortonaj3d.renderer.core.DirectionalLight;

import javax.media.opengl.GL;

final class JOGLDirectionalLight extends DirectionalLight implements JOGLLight
{
   private static final int INTENSITY         = 0x01;
   private static final int AMBIENT_INTENSITY = 0x02;
   private static final int COLOR             = 0x04;
   private static final int STATE             = 0x08;
   private static final int DIRECTION         = 0x10;

   /**
    * Every flag starts set, so the first render fills all arrays; no cached array depends on
    * STATE.
    */
   private int m_changed = INTENSITY | AMBIENT_INTENSITY | COLOR | STATE | DIRECTION;

   private float[] m_ambient4f = {0, 0, 0, 1};
   private float[] m_color4f = {1, 1, 1, 1};
   private float[] m_direction4f = {0, 0, -1, 0};

   public void setIntensity(float intensity)
   {
      super.setIntensity(intensity);
      m_changed |= INTENSITY;
   }

   public void setAmbientIntensity(float intensity)
   {
      super.setAmbientIntensity(intensity);
      m_changed |= AMBIENT_INTENSITY;
   }

   public void setColor(float[] color)
   {
      super.setColor(color);
      m_changed |= COLOR;
   }

   public void enable(boolean on)
   {
      super.enable(on);
      m_changed |= STATE;
   }

   public void setDirection(float[] direction)
   {
      super.setDirection(direction);
      m_changed |= DIRECTION;
   }

   public void render(GL gl, int id)
   {
      if ((m_changed & (AMBIENT_INTENSITY | COLOR)) != 0)
      {
         // Ambient is the color scaled by the ambient intensity; intensity 0.5 with color (1, 1,
         // 0) gives (0.5, 0.5, 0).
         float intensity = ambientIntensity();
         float[] color = color();
         m_ambient4f[0] = intensity * color[0];
         m_ambient4f[1] = intensity * color[1];
         m_ambient4f[2] = intensity * color[2];
      }
      if ((m_changed & (INTENSITY | COLOR)) != 0)
      {
         // Diffuse and specular share this array, which holds the color scaled by the intensity.
         float intensity = intensity();
         float[] color = color();
         m_color4f[0] = intensity * color[0];
         m_color4f[1] = intensity * color[1];
         m_color4f[2] = intensity * color[2];
      }
      if ((m_changed & DIRECTION) != 0)
      {
         // OpenGL takes a position that points toward the light, so the direction is negated, and
         // a w of 0 keeps the light directional; for example, direction (0, 0, -1) becomes (0, 0,
         // 1, 0).
         float[] direction = direction();
         m_direction4f[0] = -direction[0];
         m_direction4f[1] = -direction[1];
         m_direction4f[2] = -direction[2];
      }

      m_changed = 0;

      gl.glLightfv(id, GL.GL_AMBIENT, m_ambient4f, 0);
      gl.glLightfv(id, GL.GL_DIFFUSE, m_color4f, 0);
      gl.glLightfv(id, GL.GL_SPECULAR, m_color4f, 0);
      gl.glLightfv(id, GL.GL_POSITION, m_direction4f, 0);
      // A spot cutoff of 180 and a constant attenuation of 1, with no linear or quadratic term,
      // give uniform light that does not weaken with distance.
      gl.glLightf(id, GL.GL_SPOT_EXPONENT, 0);
      gl.glLightf(id, GL.GL_SPOT_CUTOFF, 180);
      gl.glLightf(id, GL.GL_CONSTANT_ATTENUATION, 1);
      gl.glLightf(id, GL.GL_LINEAR_ATTENUATION, 0);
      gl.glLightf(id, GL.GL_QUADRATIC_ATTENUATION, 0);
   }
}
