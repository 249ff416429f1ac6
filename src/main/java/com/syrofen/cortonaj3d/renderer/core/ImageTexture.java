/*
 * Wraps one Image and answers validity, invalidation and alpha, color-key and intensity queries by
 * forwarding them to it. When no image is set, the queries return false and invalidate does
 * nothing. A texel-combination hints integer, starting at 3, is stored alongside it.
 */
package com.syrofen.cortonaj3d.renderer.core;

import com.syrofen.cortonaj3d.renderer.api.RobImage;
import com.syrofen.cortonaj3d.renderer.api.RobImageTexture;

public class ImageTexture implements RobImageTexture, Texture
{
    /**
     * texture texel combination hints.
     */
    private int m_hints = 3;

    // texture image
    private Image m_image = null;

    /**
     * Constructor.
     */
    protected ImageTexture()
    {
    }

    /**
     * Change texture texel combination hints.
     *
     * @param hints - new texel combination hints
     */
    public void setHints(final int hints)
    {
        m_hints = hints;
    }

    /**
     * Query texture texel combination hints.
     */
    public final int hints()
    {
        return m_hints;
    }

    @Override
    public void setImage(RobImage image)
    {
        // The cast throws ClassCastException for any RobImage that is not an Image. Passing null
        // clears the image, so the queries below fall back to false.
        m_image = (Image)image;
    }

    /**
     * Query texture image.
     */
    public RobImage image()
    {
        return m_image;
    }

    public final boolean isValid()
    {
        // A texture without an image is never valid.
        return m_image != null && m_image.isValid();
    }

    @Override
    public final void invalidate()
    {
        if (m_image != null)
        {
            m_image.invalidate();
        }
    }

    public final boolean hasAlpha()
    {
        return m_image != null ? m_image.hasAlpha() : false;
    }

    public final boolean hasColorKey()
    {
        return m_image != null ? m_image.hasColorKey() : false;
    }

    public final boolean isIntensity()
    {
        return m_image != null ? m_image.isIntensity() : false;
    }
}
