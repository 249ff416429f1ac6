package com.syrofen.cortonaj3d.renderer.jogl;

import com.syrofen.cortonaj3d.renderer.core.Image;

import java.nio.Buffer;
import java.nio.ShortBuffer;

/**
 * Implementation of RobImage class.
 */
public final class JOGLImage extends Image {
//.....Constructor
    JOGLImage() {
    }

//.....Properties

    /**
     * Initializes the image with specified parameters.
     * @param width    image width
     * @param height   image height
     * @param format   pixel format
     * @param data     pixel data
     * @param palette  palette data
     */
    public void initialize(int width, int height, int format, Buffer data, ShortBuffer palette) {
        // Setting new pixel data drops the uploaded texture, so the next render() rebuilds it from
        // the new data.
        super.initialize(width, height, format, data, palette);
        if (m_texture != null) { m_texture.delete(); m_texture = null; }
    }

    /**
     * Tells whether image is valid (was used in render(), pixel data was changed since last use).
     * @return true if image is valid, false otherwise
     */
    public boolean isValid() {
        // The image counts as valid while either the base data is valid or an uploaded texture is
        // still live, since render() discards the pixel data once it has been uploaded.
        return super.isValid() || (m_texture != null && m_texture.isValid());
    }

    /**
     * Invalidates the image. After this method, isValid() returns FALSE.
     */
    public void invalidate() {
        super.invalidate();
        // Deleting the texture here keeps isValid() false after this call even though the pixel
        // data may already have been discarded.
        if (m_texture != null) { m_texture.delete(); m_texture = null; }
    }

//.....Renderer methods

    final boolean render(JOGLView view) {
        // Upload happens only once per texture; with no data and no texture there is nothing to
        // draw and false is returned.
        if (m_texture == null && data() != null) {
            m_texture = new Texture2D(view);
            // Alpha is requested when the image has an alpha channel or a color key, because the
            // color key relies on alpha testing.
            if (!m_texture.create(width(), height(), format(), data(), palette(), isIntensity(), hasAlpha() || hasColorKey(), m_mipmaps)) {
                // A failed create leaves no texture, so render() returns false and the next call
                // tries again if data is still present.
                m_texture = null;
            }
            // The pixel data is released after every upload attempt, successful or not.
            invalidateData();
        }
        return m_texture != null && m_texture.render();
    }

    /**
     * This takes effect only when the texture is next created, after initialize() or invalidate().
     */
    final void enableMipmaps(boolean on) {
        m_mipmaps = on;
    }

//.....Implementation
    private Texture2D m_texture = null;
    private boolean m_mipmaps = true;
}
