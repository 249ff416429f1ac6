package com.syrofen.cortonaj3d.renderer.core;

import com.syrofen.cortonaj3d.renderer.api.RobImage;

import java.nio.Buffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

/**
 * Image class.
 */
public class Image implements RobImage {


    @Override
    public void initialize(
            final int width,
            final int height,
            final int format,
            final Buffer data,
            final ShortBuffer palette) {
        m_width = width;
        m_height = height;
        m_format = format;

        m_data = data;
        m_palette = palette;

        m_isIntensity = false;
        m_hasColorKey = false;
        m_hasAlpha = false;

        // Parse image attributes and data.
        switch (m_format) {
            case 10:
            case 11:
                m_isIntensity = true;
                break;

            case 6: {
                m_hasAlpha = true;
                break;
            }

            case 12: {
                m_isIntensity = true;
                if (m_palette != null) {
                    // The palette holds four planes of equal length, R, G, B then A, each of
                    // limit/4 entries.
                    final int capacity = palette.limit() / 4;
                    for (int i = 0; i < capacity; i++) {
                        palette.position(i);
                        final int r = palette.get();

                        palette.position(capacity + i);
                        final int g = palette.get();
                        // Stops at the first entry whose channels differ; an empty palette leaves
                        // the image marked as intensity.
                        if (r != g) {
                            m_isIntensity = false;
                            break;
                        }

                        palette.position(2 * capacity + i);
                        final int b = palette.get();

                        if (g != b) {
                            m_isIntensity = false;
                            break;
                        }

                    }
                    // rewind resets the position left by the scan; the limit was never changed.
                    palette.rewind();
                }

                break;
            }

            case 13: {
                if (m_palette != null) {
                    // Parse palette.
                    final int capacity = palette.limit() / 4;

                    // Check Alpha values of palette's items.
                    // Fully transparent items represent color keys.
                    palette.position(3 * capacity);
                    while (palette.hasRemaining()) {
                        // The alpha value sits in the high byte of each 16-bit entry.
                        final int a = ((palette.get() >> 8) & 0xff);
                        if (a == 0) {
                            m_hasColorKey = true;
                        } else if (0 < a && a < 255) {
                            // Any partial alpha means full alpha blending, which overrides a color
                            // key found earlier.
                            m_hasColorKey = false;
                            m_hasAlpha = true;
                            break;
                        }
                    }

                    palette.rewind();
                }

                break;
            }

            case 2: {
                // This format must carry an IntBuffer, or the cast throws ClassCastException.
                final IntBuffer intBuffer = (IntBuffer) data;
                intBuffer.rewind();
                while (intBuffer.hasRemaining()) {
                    // Alpha is the top byte of each pixel; one pixel below 255 is enough to mark
                    // the image as having alpha.
                    final int a = (intBuffer.get() >> 24) & 0xFF;
                    if (a < 0xFF) {
                        m_hasAlpha = true;
                        break;
                    }
                }
                data.rewind();
                break;
            }

            case 14:
                m_isIntensity = true;
                m_hasAlpha = true;
                break;

            default:
                // Nothing to do here.
                break;
        }
    }

    @Override
    public final int width() {
        return m_width;
    }

    @Override
    public final int height() {
        return m_height;
    }

    @Override
    public final int format() {
        return m_format;
    }

    protected final Buffer data() {
        return m_data;
    }

    protected final ShortBuffer palette() {
        return m_palette;
    }

    protected final void invalidateData() {
        m_data = null;
        m_palette = null;
    }

    /**
     * Checks if the image has alpha value. I.e. a pixel may have alpha not equal to 0xff.
     *
     * @return true if the image has alpha value not always equal to 0xff.
     */
    public final boolean hasAlpha() {
        return m_hasAlpha;
    }

    /**
     * Checks if the palette has fully transparent items (color key) and no partial alpha.
     *
     * @return true if there is a color key.
     */
    public final boolean hasColorKey() {
        return m_hasColorKey;
    }

    /**
     * Checks if the image has r == g == b.
     *
     * @return true if the image has r == g == b.
     */
    public final boolean isIntensity() {
        return m_isIntensity;
    }

    /**
     * Checks if the image is valid.
     *
     * @return true if the image is valid.
     */
    public boolean isValid() {
        // Both a known format and data are needed; invalidate() and invalidateData() each make
        // this false.
        return m_format != -1 && m_data != null;
    }

    /**
     * Invalidates the image data.
     */
    public void invalidate() {
        m_height = m_width = 0;
        m_format = -1;
        m_data = null;
        m_palette = null;
        m_hasColorKey = false;
    }

    protected Image() {
    }

    // Image width.
    private int m_width = 0;
    // Image height.
    private int m_height = 0;

    // Image format.
    private int m_format = -1;

    // Image data
    private Buffer m_data = null;
    // Image palette.
    private ShortBuffer m_palette = null;

    // Color key presence flag.
    private boolean m_hasColorKey = false;
    // Color alpha presence flag.
    private boolean m_hasAlpha = false;
    // R == G == B flag.
    private boolean m_isIntensity = false;
}
