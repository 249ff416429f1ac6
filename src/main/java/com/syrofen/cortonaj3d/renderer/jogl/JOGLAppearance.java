/*
 * Turns the core material and texture settings into OpenGL state for one draw. Setters record
 * which properties changed as bit flags, and render recomputes only the affected four-component
 * color arrays before clearing the flags, so colors are rebuilt lazily on the first render after a
 * change. render then chooses which diffuse or emissive array to send, based on whether the shape
 * is unlit and whether the texture is an intensity map or has alpha, and sets texturing, lighting,
 * fog and blending. The matrix mode may be left at GL_TEXTURE, so callers must set their own mode
 * afterward.
 */
package com.syrofen.cortonaj3d.renderer.jogl;

import com.syrofen.cortonaj3d.renderer.core.Appearance;
import com.syrofen.cortonaj3d.renderer.core.Layer;

import javax.media.opengl.GL;

final class JOGLAppearance extends Appearance
{
   private static final int AMBIENT_INTENSITY = 0x01;
   private static final int DIFFUSE_COLOR     = 0x02;
   private static final int SPECULAR_COLOR    = 0x04;
   private static final int EMISSIVE_COLOR    = 0x08;
   private static final int SHININESS         = 0x10;
   private static final int TRANSPARENCY      = 0x20;

   /**
    * Every flag starts set, so the first render computes all arrays.
    */
   private int m_changed = AMBIENT_INTENSITY | DIFFUSE_COLOR | SPECULAR_COLOR | EMISSIVE_COLOR | SHININESS | TRANSPARENCY;

   /**
    * Arrays without Alpha in the name keep alpha at 1; the Alpha variants and m_whiteAlpha4f
    * receive alpha() whenever transparency changes.
    */
   private float[] m_ambient4f         = {0, 0, 0, 1};
   private float[] m_diffuse4f         = {0, 0, 0, 1};
   private float[] m_diffuseAlpha4f    = {0, 0, 0, 1};
   private float[] m_specular4f        = {0, 0, 0, 1};
   private float[] m_emissive4f        = {1, 1, 1, 1};
   private float[] m_emissiveAlpha4f   = {1, 1, 1, 1};
   private float[] m_whiteAlpha4f      = {1, 1, 1, 1};

   /**
    * Shared opaque white that is never written.
    */
   private static final float[] m_white4f = {1, 1, 1, 1};

   public void resetMaterial()
   {
      super.resetMaterial();
      m_changed |= AMBIENT_INTENSITY | DIFFUSE_COLOR | SPECULAR_COLOR | EMISSIVE_COLOR | SHININESS
            | TRANSPARENCY;

   }

   public void setAmbientIntensity(float intensity)
   {
      super.setAmbientIntensity(intensity);
      m_changed |= AMBIENT_INTENSITY;
   }

   public void setDiffuseColor(float[] color)
   {
      super.setDiffuseColor(color);
      m_changed |= DIFFUSE_COLOR;
   }

   public void setSpecularColor(float[] color)
   {
      super.setSpecularColor(color);
      m_changed |= SPECULAR_COLOR;
   }

   public void setEmissiveColor(float[] color)
   {
      super.setEmissiveColor(color);
      m_changed |= EMISSIVE_COLOR;
   }

   public void setShininess(float shininess)
   {
      super.setShininess(shininess);
      m_changed |= SHININESS;
   }

   public void setTransparency(float transparency)
   {
      super.setTransparency(transparency);
      m_changed |= TRANSPARENCY;
   }

   final void render(JOGLView view, boolean unlit, boolean geomColors)
   {
      // Recompute OpenGL material values
      if ((m_changed & (AMBIENT_INTENSITY | DIFFUSE_COLOR)) != 0)
      {
         // Ambient is the diffuse color scaled by the ambient intensity, so it is recomputed when
         // either changes; intensity 0.2 with diffuse (1, 0.5, 0) gives (0.2, 0.1, 0).
         float intensity = ambientIntensity();
         float[] color = diffuseColor();
         m_ambient4f[0] = intensity * color[0];
         m_ambient4f[1] = intensity * color[1];
         m_ambient4f[2] = intensity * color[2];
      }
      if ((m_changed & DIFFUSE_COLOR) != 0)
      {
         float[] color = diffuseColor();
         m_diffuse4f[0] = m_diffuseAlpha4f[0] = color[0];
         m_diffuse4f[1] = m_diffuseAlpha4f[1] = color[1];
         m_diffuse4f[2] = m_diffuseAlpha4f[2] = color[2];
      }
      if ((m_changed & SPECULAR_COLOR) != 0)
      {
         float[] color = specularColor();
         m_specular4f[0] = color[0];
         m_specular4f[1] = color[1];
         m_specular4f[2] = color[2];
      }
      if ((m_changed & EMISSIVE_COLOR) != 0)
      {
         float[] color = emissiveColor();
         m_emissive4f[0] = m_emissiveAlpha4f[0] = color[0];
         m_emissive4f[1] = m_emissiveAlpha4f[1] = color[1];
         m_emissive4f[2] = m_emissiveAlpha4f[2] = color[2];
      }
      if ((m_changed & TRANSPARENCY) != 0)
      {
         m_whiteAlpha4f[3] = m_emissiveAlpha4f[3] = m_diffuseAlpha4f[3] = alpha();
      }
      // Clearing here leaves only later setter calls pending; SHININESS needs no array because
      // shininess() is read directly on each render.
      m_changed = 0;

      // An appearance marked unlit overrides a lit request from the caller, but a lit appearance
      // never overrides an unlit request.
      if (isUnlit())
         unlit = true;
      JOGLTexture texture = (JOGLTexture)texture();
      float[] borderColor = null;
      if (texture != null)
      {
         // The border color follows the same rule as the surface: emissive when unlit and diffuse
         // when lit, using the opaque copy for textures that carry alpha.
         if (unlit)
            borderColor = texture.hasAlpha() ? m_emissive4f : m_emissiveAlpha4f;
         else
            borderColor = texture.hasAlpha() ? m_diffuse4f : m_diffuseAlpha4f;
      }

      GL gl = view.gl();

      float[] diffuseColor = m_diffuseAlpha4f;
      float[] emissiveColor = m_emissiveAlpha4f;
      // A false result from texture.render is handled the same way as having no texture.
      if (texture != null && texture.render(view, borderColor))
      {
         gl.glMatrixMode(GL.GL_TEXTURE);
         float[] ttf = textureTransform();
         if (ttf != null)
            view.setMatrix6(ttf);
         else
            gl.glLoadIdentity();
         // Intensity textures keep the material color and other textures use white; in both cases
         // the opaque copy is chosen when the texture has alpha.
         if (unlit)
         {
            emissiveColor = texture.isIntensity() ? texture.hasAlpha() ? m_emissive4f : m_emissiveAlpha4f
                  : texture.hasAlpha() ? m_white4f : m_whiteAlpha4f;
         }
         else
         {
            diffuseColor = texture.isIntensity() ? texture.hasAlpha() ? m_diffuse4f : m_diffuseAlpha4f
                  : texture.hasAlpha() ? m_white4f : m_whiteAlpha4f;
         }

         // Lit specular materials add the specular color after texturing
         if (unlit || !isSpecular())
            gl.glLightModeli(GL.GL_LIGHT_MODEL_COLOR_CONTROL, GL.GL_SINGLE_COLOR);
         else
            gl.glLightModeli(GL.GL_LIGHT_MODEL_COLOR_CONTROL, GL.GL_SEPARATE_SPECULAR_COLOR);
      }
      else
      {
         // Without a usable texture, texturing and alpha testing are switched off and specular
         // light is combined in a single color.
         gl.glDisable(GL.GL_TEXTURE_2D);
         gl.glDisable(GL.GL_ALPHA_TEST);
         gl.glLightModeli(GL.GL_LIGHT_MODEL_COLOR_CONTROL, GL.GL_SINGLE_COLOR);
      }

      // Set up lighting and fog
      Layer layer = view.layer();
      if (unlit)
      {
         // This fully disables lighting calculation
         gl.glDisable(GL.GL_LIGHTING);
         // With lighting off, the chosen emissive array becomes the current color.
         gl.glColor4fv(emissiveColor, 0);
         gl.glDisable(GL.GL_COLOR_MATERIAL);
         // Unlit drawing also turns fog off.
         gl.glDisable(GL.GL_FOG);
      }
      else
      {
         gl.glEnable(GL.GL_LIGHTING);
         if (geomColors)
         {
            // This is used by geometries that have color components. Such colors replace diffuse color.
            gl.glEnable(GL.GL_COLOR_MATERIAL);
            gl.glColorMaterial(GL.GL_FRONT_AND_BACK, GL.GL_DIFFUSE);
         }
         else
         {
            gl.glDisable(GL.GL_COLOR_MATERIAL);
         }
         gl.glMaterialfv(GL.GL_FRONT_AND_BACK, GL.GL_AMBIENT, m_ambient4f, 0);
         gl.glMaterialfv(GL.GL_FRONT_AND_BACK, GL.GL_DIFFUSE, diffuseColor, 0);
         gl.glMaterialfv(GL.GL_FRONT_AND_BACK, GL.GL_SPECULAR, m_specular4f, 0);
         gl.glMaterialfv(GL.GL_FRONT_AND_BACK, GL.GL_EMISSION, emissiveColor, 0);
         // Example: a shininess of 0.25 becomes an exponent of 32.
         gl.glMaterialf(GL.GL_FRONT_AND_BACK, GL.GL_SHININESS, 128 * shininess()); // 128 is OpenGL's max

         if (layer.hasFog())
         {
            JOGLFog fog = (JOGLFog)layer.fog();
            fog.render(gl);
         }
         else
            gl.glDisable(GL.GL_FOG);
      }

      // Non-opaque materials blend by source alpha, which comes from the Alpha arrays filled
      // above.
      if (isOpaque())
         gl.glDisable(GL.GL_BLEND);
      else
      {
         gl.glEnable(GL.GL_BLEND);
         gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
      }
   }
}
