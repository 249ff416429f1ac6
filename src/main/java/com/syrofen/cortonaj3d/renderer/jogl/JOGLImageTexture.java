package com.syrofen.cortonaj3d.renderer.jogl;

import com.syrofen.cortonaj3d.renderer.core.ImageTexture;

import javax.media.opengl.GL;

/**
 * Implementation of RobImageTexture class.
 */
final class JOGLImageTexture extends ImageTexture implements JOGLTexture {
    /**
     * Renders the object. Should be called during rendering the associated RobShape node.
     * @param view current view
     * @param borderColor border color (for CLAMP mapping)
     * @return true if the texture was rendered, false otherwise
     */
    public boolean render(JOGLView view, float[] borderColor) {
        // The texture parameters below apply to the texture bound by image.render(), so they must
        // follow it.
        final GL gl = view.gl();
        final JOGLImage image = (JOGLImage)image();
        if (image != null && image.render(view)) {
            // A mipmap minification filter assumes the texture was created with mipmaps;
            // enableMipmaps(false) on the image would conflict with it.
            gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR_MIPMAP_LINEAR);
            gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_LINEAR);
            // Hint bit 1 repeats along S, bit 2 along T; otherwise clamp to border
            gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, (hints() & 1) == 0 ? GL.GL_CLAMP_TO_BORDER : GL.GL_REPEAT);
            gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, (hints() & 2) == 0 ? GL.GL_CLAMP_TO_BORDER : GL.GL_REPEAT);
            // The border color is used only on the axes that clamp.
            gl.glTexParameterfv(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_BORDER_COLOR, borderColor, 0);
            // Modulate multiplies texels by the lit material color.
            gl.glTexEnvi(GL.GL_TEXTURE_ENV, GL.GL_TEXTURE_ENV_MODE, GL.GL_MODULATE);
            if (hasColorKey()) {
                gl.glEnable(GL.GL_ALPHA_TEST);
                // Only texels with alpha above 0.99 pass, so color-keyed texels, which are
                // transparent, are discarded instead of blended.
                gl.glAlphaFunc(GL.GL_GREATER, 0.99f);
            }
            else {
                gl.glDisable(GL.GL_ALPHA_TEST);
            }
            // Returns false without touching GL state when there is no image or its texture could
            // not be rendered.
            return true;
        }
        return false;
    }
}
