package com.syrofen.cortonaj3d.core;

import com.syrofen.cortonaj3d.core.util.WeakMap;
import com.syrofen.cortonaj3d.engine.Log;
import com.syrofen.cortonaj3d.renderer.api.RobImage;

import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.DataBufferShort;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * The class is responsible for creating and caching {@link RobImage Renderer's image stubs}.
 */
public final class ImageWorkshop {
    /**
     * Represents an image handled by the {@link ImageWorkshop}
     */
    public static final class Image {
        /**
         * Renderer's image stub
         */
        public final RobImage image;

        /**
         * Original width
         */
        public final int originalWidth;

        /**
         * Original height
         */
        public final int originalHeight;

        private Image(RobImage image, int originalWidth, int originalHeight) {
            this.image = image;
            this.originalWidth = originalWidth;
            this.originalHeight = originalHeight;
        }
    }

    /**
     * Transforms specified value to the closest power of two value that is less or equal to the value.
     * @param x value
     * @return power of two value
     */
    public static int floorPowerOfTwo(int x) {
        // Ors bits to the right until every bit below the highest set bit is 1; for example, 100
        // becomes 127, and 127 minus 63 gives 64. The result is 0 for 0.
        x |= (x >> 1);
        x |= (x >> 2);
        x |= (x >> 4);
        x |= (x >> 8);
        x |= (x >> 16);
        return x - (x >> 1);

    }

    /**
     * Transforms specified value to the closest power of two value that is greater or equal to the value.
     * @param x value
     * @return power of two
     */
    public static int ceilPowerOfTwo(int x) {
        // Subtracting 1 first keeps exact powers unchanged: 64 gives 64, and 65 gives 128. The
        // result is 0 for 0.
        x -= 1;
        x |= (x >> 1);
        x |= (x >> 2);
        x |= (x >> 4);
        x |= (x >> 8);
        x |= (x >> 16);
        x += 1;
        return x;
    }

    private final Context m_context;
    private WeakMap<String, Image> m_cache = new WeakMap<String, Image>();

    ImageWorkshop(Context context) {
        m_context = context;
    }

    /**
     * Transforms byte array to short array and writes the result to the specified array.
     * Each byte becomes the high byte of the resulting short.
     * Byte 0 maps to 0 short value.
     * Byte -128 maps to 32768 unsigned short value.
     * Byte 127 maps to 32512 short value.
     * @param src source array
     * @param dst target array
     * @param offset target offset
     */
    private static void copy(byte[] src, short[] dst, int offset) {
        for (int i = 0, j = offset; i != src.length; i++, j++) {
            // Shifting puts the byte in the high half of the short, so 0xFF becomes 0xFF00.
            dst[j] = (short) ((short) src[i] << 8);
        }
    }

    /**
     * Returns the palette of an indexed image as consecutive blocks of red, green, blue and alpha values,
     * or {@code null} if the image is not indexed.
     * @param image image
     * @return palette
     */
    private static ShortBuffer extractPalette(BufferedImage image) {
        final int type = image.getType();
        if (type != BufferedImage.TYPE_BYTE_BINARY && type != BufferedImage.TYPE_BYTE_INDEXED) {
            return null;
        }

        IndexColorModel model = (IndexColorModel) image.getColorModel();
        final int count = model.getMapSize();
        short palette[] = new short[count * 4];
        byte values[] = new byte[count];
        model.getReds(values);
        copy(values, palette, 0);
        model.getGreens(values);
        copy(values, palette, count);
        model.getBlues(values);
        copy(values, palette, count * 2);

        if (model.getTransparency() != Transparency.OPAQUE) {
            model.getAlphas(values);
            copy(values, palette, count * 3);

            // Make the transparent pixel fully transparent.
            int transparent = model.getTransparentPixel();
            // The index is checked against the range, because getTransparentPixel returns -1 when
            // there is none.
            if (transparent >= 0 && transparent < count) {
                palette[count * 3 + transparent] = 0;
            }
        } else {
            for (int i = count * 3; i != count * 4; i++) {
                // For opaque palettes every alpha is set to -1, which is 0xFFFF, or fully opaque.
                palette[i] = -1;
            }
        }

        return ShortBuffer.wrap(palette);
    }

    /**
     * Creates a Renderer's Rendition of specified image.
     * @param fromImage image
     * @return a Renderer's representation of the image
     */
    public RobImage createRobThing(BufferedImage fromImage) {
        RobImage thing = m_context.getRenderWorkshop().newImage();

        if (!updateRobThing(thing, fromImage)) {
            // Null is returned if initialization failed; the new image is not kept.
            thing = null;
        }
        
        return thing;
    }

    /**
     * Updates Renderer's Rendition specified by {@code thing} using content of the {@code fromImage}.
     * @param thing Renderer's Rendition.
     * @param fromImage Java image
     * @return true on success
     */
    public boolean updateRobThing(RobImage thing, BufferedImage fromImage) {
        try {
            Buffer imageData = null;
            java.awt.image.Raster raster = fromImage.getRaster();
            java.awt.image.DataBuffer buffer = raster.getDataBuffer();
            switch (buffer.getDataType()) {
            case DataBuffer.TYPE_BYTE:
                imageData = ByteBuffer.wrap(((DataBufferByte)buffer).getData());
                break;

            case DataBuffer.TYPE_SHORT:
                imageData = ShortBuffer.wrap(((DataBufferShort)buffer).getData());
                break;

            case DataBuffer.TYPE_INT:
                imageData = IntBuffer.wrap(((DataBufferInt)buffer).getData());
                break;
            }

            thing.initialize(raster.getWidth(), raster.getHeight(), fromImage.getType(), imageData, null);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Returns image from the cache.
     * @param baseUrl base URL (after HREF resolution)
     * @param url image URL (after HREF resolution)
     * @return image
     */
    public Image getCachedRobThing(String baseUrl, String url) {
        try {
            URL imageUrl = Transport.combineUrls(baseUrl, url);
            return m_cache.get(imageUrl.toString());
        } catch (MalformedURLException ignored) {
            return null;
        }
    }

    /**
     * Returns image from the cache.
     * @param url image URL (after HREF resolution)
     * @return image
     */
    public Image getCachedRobThing(String url) {
        return m_cache.get(url);
    }

    /**
     * Creates Renderer's Rendition from the image data.
     * The method reuses RobImage from the cache.
     * The method expects all args not to be <code>null</code>, but accepts <code>null</code> stream.
     * @param url image URL (after HREF resolution)
     * @param data image data
     * @return Renderer's Rendition or <code>null</code>
     */
    public Image createRobThing(String url, InputStream data) {
        // The cache is keyed by the URL string, so equal URLs share a single Image.
        Image thing = m_cache.get(url);
        if (thing != null) {
            return thing;
        }

        Buffer imageData = null;
        int imageWidth = 0, imageHeight = 0;
        int imageType = 0;
        int width = 0, height = 0;
        
        ImageInputStream iis = null;
        ImageReader reader = null;
        ShortBuffer palette = null;

        try {
            iis = ImageIO.createImageInputStream(data);

            Iterator<ImageReader> iterator = ImageIO.getImageReaders(iis);
            if (iterator.hasNext()) {
                reader = iterator.next();

                ImageReadParam defaults = reader.getDefaultReadParam();
                reader.setInput(iis, true, true);

                width = reader.getWidth(0);
                height = reader.getHeight(0);
                // Empty or negative dimensions give null and are not cached.
                if (width <= 0 || height <= 0) {
                    return null;
                }

                // The texture is padded up to power-of-two sizes; for example, 100 by 300 becomes
                // 128 by 512.
                imageWidth = ceilPowerOfTwo(width);
                imageHeight = ceilPowerOfTwo(height);

                // Read image
                BufferedImage image = reader.read(0, defaults);

                // Scale, flip
                boolean flipOnly = width == imageWidth && height == imageHeight;
                double sx = (width == imageWidth) ? 1 : (float)imageWidth / width;
                // A negative y scale flips the image vertically, and the translate by -height
                // moves it back into the visible range.
                double sy = (height == imageHeight) ? -1 : -(float)imageHeight / height;
                AffineTransform tx = AffineTransform.getScaleInstance(sx, sy);
                tx.translate(0, -height);

                // Nearest neighbour is used when only flipping, so pixels are not blurred; bicubic
                // is used when the image is scaled.
                AffineTransformOp op = new AffineTransformOp(tx, flipOnly ? AffineTransformOp.TYPE_NEAREST_NEIGHBOR : AffineTransformOp.TYPE_BICUBIC);
                image = op.filter(image, null);
                if (image == null) {
                    return null;
                }

                imageType = image.getType();
                palette = extractPalette(image);

                java.awt.image.Raster raster = image.getRaster();
                java.awt.image.DataBuffer buffer = raster.getDataBuffer();
                switch (buffer.getDataType()) {
                case DataBuffer.TYPE_BYTE:
                    imageData = ByteBuffer.wrap(((DataBufferByte)buffer).getData());
                    break;

                case DataBuffer.TYPE_SHORT:
                    imageData = ShortBuffer.wrap(((DataBufferShort)buffer).getData());
                    break;

                case DataBuffer.TYPE_INT:
                    imageData = IntBuffer.wrap(((DataBufferInt)buffer).getData());
                    break;

                default:
                    Log.debug("Invalid image format " + url.toString());
                    break;
                }
            }
        } catch (Throwable e) {
            // Any read failure makes the method return null below; the reader and stream are still
            // released in finally.
            imageData = null;
        } finally {
            if (reader != null) {
                reader.dispose();
            }
            if (iis != null) {
                try {
                    iis.close();
                } catch (IOException ignored) {
                }
            }
        }

        if (imageData == null) {
            return null;
        }

        RobImage image = m_context.getRenderWorkshop().newImage();
        image.initialize(imageWidth, imageHeight, imageType, imageData, palette);

        // The original size is kept next to the padded texture so callers can tell how much of it
        // holds image data.
        thing = new Image(image, width, height);
        m_cache.put(url, thing);

        return thing;
    }

    /**
     * Creates Renderer's Rendition from the specified URL.
     * @param url image URL
     * @return Renderer's Rendition or <code>null</code>
     */
    public Image createRobThing(URL url) {
        InputStream is = null;
        try {
            is = url.openStream();
            return createRobThing(url.toString(), is);
        } catch (Throwable e) {
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {}
            }
        }
    }

    /**
     * Called when the renderer changes.
     * The method ensures re-initialization of the cache.
     */
    void whenRendererChanged() {
        reinitialize();
    }

    /**
     * This method clears the cache.
     */
    void reinitialize() {
        // A new map replaces the old one so that images made for the previous renderer are no
        // longer returned.
        m_cache = new WeakMap<String, Image>();
    }
}
