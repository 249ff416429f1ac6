package com.milaren.util.gui.gfx.engine;

import java.awt.Component;
import java.awt.Image;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds an ARGB pixel array with a clipping rectangle and pixel
 * manipulation functions. If a Component is supplied, the pixels
 * also back an Image created from that Component, so that pixel
 * manipulation can be kept in this class instead of each function
 * that needs it.
 */
public class MasterImage {

      /* Logger */
    private static final Logger logger = LoggerFactory.getLogger(MasterImage.class.getName());

    /**
     * Indicates that the handled image contains a non blending
     * transparency mask.
     */
    public final static short BLEND_NONE = 0;

    /**
     * Indicates that the handled image contains a blending
     * transparency mask.
     */
    public final static short BLEND_TRANSPARENT = 1;

    /**
     * Width of this image
     */
    public int width;

    /**
     * Height of this image
     */
    public int height;

    /**
     * Array of pixel values, these values are ARGB
     * Refer to getPixel() when using.
     */
    public int[] pixels;

    /**
     * left most boundary of the current clipping rectangle
     */
    public int clipLeft;

    /**
     * right most boundary of the current clipping rectangle
     */
    public int clipRight;

    /**
     * top most boundary of the current clipping rectangle
     */
    public int clipTop;

    /**
     * bottom most boundary of the current clipping rectangle
     */
    public int clipBottom;

    /**
     * Horizontal center of the image
     */
    public int centerX;

    /**
     * Vertical center of the image
     */
    public int centerY;

    /* Buffered image data update mechanism */
    private MemoryImageSource imgDestMem;

    /* Holds the buffered image */
    private Image imgDest;

    /**
     * Create a MasterImage from the supplied parameters.
     * @param comp 
     * @param w - width of the image
     * @param h - height of the image
     */
    public MasterImage(final Component comp, final int w, final int h) {

          /* Copy the image dimensions */
        this.width = w;
        this.height = h;

        // A zero width or height leaves pixels null and the clip rectangle at zero, so any later
        // pixel call on such an image will fail rather than draw nothing.
        if ( width == 0 || height == 0 ) return;

          /* Initialize the pixel array and the buffered image */
        this.pixels = new int[this.width * this.height];

        // Without a Component there is no backing Image or MemoryImageSource, and update() will
        // then throw; such images are only usable as pixel buffers.
        if (comp != null) {
              /* Create the buffered image */
            this.imgDestMem = new MemoryImageSource(this.width,
                                                    this.height,
                                                    pixels,
                                                    0,
                                                    this.width);

            // Animated mode lets newPixels() push later changes of the shared pixel array to the
            // Image; without it the Image would keep the first frame only.
            this.imgDestMem.setAnimated(true);

            this.imgDest = comp.createImage(this.imgDestMem);
        }

          /* reset the clipping rectangle (entire image) */
        this.clipLeft = 0;
        // The clip rectangle is half open: right and bottom are exclusive, so the full image is
        // 0..w by 0..h.
        this.clipRight = w;
        this.clipTop = 0;
        this.clipBottom = h;

          /* calculate the image center */
        this.centerX = Math.round(this.width / 2);
        this.centerY = Math.round(this.height / 2);
    }

    /**
     * Cleanup this MasterImage.
     */
    public void cleanUp() {
        // Only the references are dropped here; the pixel array stays, so the MasterImage can
        // still be drawn into.
        if (imgDest != null) {
            Object obj = imgDest.getSource();
            obj = null;
            imgDest = null;
        }
        imgDestMem = null;
    }

    /**
     * Create a MasterImage from an existing image.
     * @param comp 
     * @param imgSource Source image.
     */
    public MasterImage(final Component comp, final Image imgSource) {

          /* Create the image */
        this(comp, imgSource.getWidth(comp), imgSource.getHeight(comp));

          /* Copy the image content */
        copyImage(imgSource,
                  0,
                  0,
                  0,
                  0,
                  this.width,
                  this.height);
    }

    /**
     * Create a MasterImage from another MasterImage.
     * @param imgSource Source image.
     */
    public MasterImage(final MasterImage imgSource) {

          /* Create the image */
        this(null, imgSource.width, imgSource.height);

          /* Copy the image content */
        try {
            // The copy length follows this image's array, so the source must hold at least width
            // times height pixels; a failure is logged and leaves the copied part as it is.
            System.arraycopy(imgSource.pixels,
                             0,
                             this.pixels,
                             0,
                             this.pixels.length);
        } catch (Exception e) {
            logger.error("Exception: ", e);
        }
    }

    /**
     * This method updates the buffered image to reflect changes
     * to the pixel array.
     * @return the buffered image.
     */
    public Image update() {
        // Pushes the whole pixel array to the Image; call after drawing so the Image shows the
        // change.
        this.imgDestMem.newPixels(0, 0, this.width, this.height, false);
        return this.imgDest;
    }

    /**
     * This method updates the specified rectangle area of the
     * buffered image to reflect changes to the pixel array.
     * @param x
     * @param y
     * @param w
     * @param h
     * @return the buffered image.
     */
    public Image update(int x, int y, int w, int h) {
        // Only the given rectangle is sent to consumers, which is cheaper when a small area
        // changed.
        this.imgDestMem.newPixels(x, y, w, h, false);
        return this.imgDest;
    }

    /**
     * Performs a copy the pixel array from a source rectangle to a
     * destination rectangle. The method supports a number of
     * blit operations.
     *
     * @param imgSrc
     *            image object to copy
     * @param sourceX
     *            source horizontal location
     * @param sourceY
     *            source vertical location
     * @param destX
     *            destination horizontal location
     * @param destY
     *            destination vertical location
     * @param w
     *            width to copy
     * @param h
     *            height to copy
     * @param iMethod
     *            blending method to use
     */
    public void blit(final MasterImage imgSrc,
                     final int sourceX,
                     final int sourceY,
                     final int destX,
                     final int destY,
                     final int w,
                     final int h,
                     final short iMethod) {
        // A color mask of -1 is passed through; the longer overload does not read it.
        blit(imgSrc, sourceX, sourceY, destX, destY, w, h, -1, iMethod);
    }

    /**
     * Performs a copy the pixel array from a source rectangle to a
     * destination rectangle. The method supports a number of
     * blit operations.
     *
     * @param bimgSrc
     *            image object to copy
     * @param iSrcX
     *            source horizontal location
     * @param iSrcY
     *            source vertical location
     * @param iDestX
     *            destination horizontal location
     * @param iDestY
     *            destination vertical location
     * @param iW
     *            width to copy
     * @param iH
     *            height to copy
     * @param iColorMask
     *            color mask (not used)
     * @param iMethod
     *            blending method to use
     */
    public void blit(final MasterImage bimgSrc,
                     int iSrcX,
                     int iSrcY,
                     int iDestX,
                     int iDestY,
                     int iW,
                     int iH,
                     int iColorMask,
                     short iMethod) {
        int iClipX = 0;
        int iClipY = 0;
        int iSrcOffset;
        int iDestOffset;
        int iSrcStepY;
        int iDestStepY;
        int iPix;
        int iDestData[];
        int iSrcData[];
        int alpha;

          /* nothing to do if rect out off clipping area */
        if (iDestX >= this.clipRight) return;
        if (iDestY >= this.clipBottom) return;
        if (iDestX <= (this.clipLeft - iW)) return;
        if (iDestY <= (this.clipTop - iH)) return;

          /* do left clipping for destination */
        if (iDestX < this.clipLeft) {
            // Left clipping moves the source start by the same amount so the visible part stays
            // aligned with the destination.
            iClipX = this.clipLeft - iDestX;
            iSrcX += iClipX;
            iDestX = this.clipLeft;
        }

          /* do top clipping for destination */
        if (iDestY < this.clipTop) {
            iClipY = this.clipTop - iDestY;
            iSrcY += iClipY;
            iDestY = this.clipTop;
        }

          /* do right clipping for destination */
        if ((iDestX + iW - iClipX) > this.clipRight) {
            // The right clip amount is added to any left clip amount, measured from the true
            // right edge.
            iClipX += (iDestX + iW - iClipX) - this.clipRight;
        }

          /* do bottom clipping for destination */
        if ((iDestY + iH - iClipY) > this.clipBottom) {
            iClipY += (iDestY + iH - iClipY) - this.clipBottom;
        }

        // Only the destination is clipped; the source rectangle is not checked against the source
        // image bounds.
        iW -= iClipX;
        iH -= iClipY;

          /* nothing to do if width or height is 0 */
        if (iW <= 0 || iH <= 0) return;

          /* calculate offsets and values */
        iSrcOffset = iSrcX + (iSrcY * bimgSrc.width);
        // Row step skips the unused rest of a row; for a source 100 wide and iW 30 it is 70.
        iSrcStepY = bimgSrc.width - iW;
        iDestOffset = iDestX + (iDestY * this.width);
        iDestStepY = this.width - iW;
        iSrcData = bimgSrc.pixels;
        iDestData = this.pixels;

          /* blit depending on method */
        switch (iMethod) {
          case MasterImage.BLEND_NONE:
              while (iH != 0) {
                  try {
                      // An out of range copy ends the blit silently, leaving rows already copied
                      // in place.
                      System.arraycopy(iSrcData,
                                       iSrcOffset,
                                       iDestData,
                                       iDestOffset,
                                       iW);
                      iSrcOffset += bimgSrc.width;
                      iDestOffset += this.width;
                      iH--;
                  } catch (Exception e) {
                      return;
                  }
              }
              break;
          // Transparent blit draws a source pixel whenever its alpha is non zero and forces it
          // fully opaque, so partial alpha is not blended.
          case MasterImage.BLEND_TRANSPARENT:

                  /* uses the raw RGB data and a 1 bit simple
                   * transparency (any pixel with an alpha value
                   * of 0 is ignored and not drawn). */
                  int i;

                /* while still lines to blit */
                for (; iH != 0; iH--) {
                    /* and still columns to blit on in the line */
                    for (i = iW; i != 0; i--) {
                        /* read source pixel */
                        iPix = iSrcData[iSrcOffset];
                        /* extract alpha */
                        alpha = ((iPix >> 24) & 0xff);
                        /* if value > 0 draw pixel */
                        if (alpha > 0) {
                            iDestData[iDestOffset] = 0xff000000 | iPix;
                        }
                        /* step to next columns */
                        iDestOffset++;
                        iSrcOffset++;
                    }
                    /* step to next line */
                    iDestOffset += iDestStepY;
                    iSrcOffset += iSrcStepY;
                }
                break;
        }
    }

    /**
     * Set the clipping rectangle for this MasterImage.
     *
     * @param left
     *            left most boundary
     * @param top
     *            top most boundary
     * @param right
     *            right most boundary
     * @param bottom
     *            bottom most boundary
     */
    public void setClipRect(int left, int top, int right, int bottom) {
        // No checks are made; the caller must keep the rectangle inside the image, with right and
        // bottom exclusive, or later drawing can index outside the array.
        this.clipLeft = left;
        this.clipTop = top;
        this.clipRight = right;
        this.clipBottom = bottom;
    }

    /**
     * Draws a filled rectangle to the image.
     *
     * @param iX
     *            horizontal location
     * @param iY
     *            vertical location
     * @param iW
     *            width of draw
     * @param iH
     *            height of draw
     * @param iColor
     *            draw using color
     */
    public void fillRect(int iX,
                         int iY,
                         int iW,
                         int iH,
                         int iColor) {
        int iOffset;
        int iLineStep;
        int iW2;

          /* nothing to do if rect out off clipping area */
        if (iX >= this.clipRight) return;
        if (iY >= this.clipBottom) return;
        if (iX <= (this.clipLeft - iW)) return;
        if (iY <= (this.clipTop - iH)) return;

          /* do left clipping for destination */
        if (iX < this.clipLeft) {
            // Unlike blit, left and top clipping here reduce the size directly, so later right and
            // bottom clipping work on the already shortened rectangle.
            iW -= (this.clipLeft - iX);
            iX = this.clipLeft;
        }

          /* do top clipping */
        if (iY < this.clipTop) {
            iH -= (this.clipTop - iY);
            iY = this.clipTop;
        }

          /* do right clipping for destination */
        if ((iX + iW) > this.clipRight) {
            iW -= ((iX + iW) - this.clipRight);
        }

          /* do bottom clipping for destination */
        if ((iY + iH) > this.clipBottom) {
            iH -= ((iY + iH) - this.clipBottom);
        }

        if (iH <= 0 || iW <= 0) return;

          /* calculate offsets under consideration of clipping */
        iOffset = iX + (iY * this.width);
        // Row step after each filled span; a 100 wide image filled 40 wide steps 60.
        iLineStep = this.width - iW;

          /* draw */
        while (iH-- > 0) {
            iW2 = iW;
            while (iW2-- > 0) {
                this.pixels[iOffset++] = iColor;
            }
            iOffset += iLineStep;
        }
    }

    /**
     * Get the pixel value at the specified coordinates.
     * @param x
     * @param y
     * @return pixel rgb value
     */
    public int getPixel(int x, int y){
        // Pixels are stored row by row, so (x, y) is at x plus y times width; no bounds check is
        // made.
        return this.pixels[x + y * this.width];
    }

    /**
     * Apply a RGB dodge filter to the image.
     * @param mr
     * @param mg
     * @param mb
     */
    public void rgbFilter(int mr, int mg, int mb) {

        int index;
        int c, r, g, b;

        for (index = 0; index < this.width * this.height; index++) {
            c = this.pixels[index];
            r = (c & 0x00ff0000) >> 16;
            g = (c & 0x0000ff00) >> 8;
            b = c & 0x000000ff;
            // Subtracting can go below zero, so each channel is clamped to 0..255 before it is
            // shifted back.
            r = Math.max(0, Math.min(255, r - mr));
            g = Math.max(0, Math.min(255, g - mg));
            b = Math.max(0, Math.min(255, b - mb));
            // Alpha is kept and the clamped channels are added back in place.
            this.pixels[index] = (c & 0xff000000) + (r << 16) + (g << 8) + b;
        }
    }

    /**
     * Rotate this image.
     * @param angle angle in degrees
     */
    public void rotate(double angle) {
        // Whole turns leave the image unchanged and are skipped.
        if (angle % 360 == 0) {
            return;
        }
        int sourcePixels[];

        sourcePixels = this.pixels;
        // Output goes to a fresh array while sampling reads the old one, so rotated pixels never
        // read already rotated data.
        this.pixels = new int[this.width * this.height];

        // The divisor converts degrees to radians; negating makes this a reverse mapping from each
        // output pixel back to its source.
        double a = -angle / 57.29577951308232;
        double ca = Math.cos(a);
        double sa = Math.sin(a);
        int index = 0;
        // The loops cover every row and column of the new array, also for odd sizes.
        for (int y = -this.centerY; y < this.height - this.centerY; y++) {
            for (int x = -this.centerX; x < this.width - this.centerX; x++) {
                int xs = (int) (x * ca - y * sa) + this.centerX;
                int ys = (int) (y * ca + x * sa) + this.centerY;
                if (xs < 0 || xs >= this.width || ys < 0 || ys >= this.height) {
                    // Pixels whose source falls outside the image get this fixed value.
                    this.pixels[index++] = 0xff;
                } else {
                    this.pixels[index++] = sourcePixels[xs + this.width * ys];
                }
            }
        }
    }

    /**
     * Adjust the contrast level of the image.
     * @param percent The degree of contrast.
     */
    public void contrast(double percent) {

        // The argument is an offset from 100 percent: 0 keeps the slope at 1, 50 gives slope 1.5
        // and intercept -64.
        percent += 100;
        double intercept = 128.0 * (1.0 - percent / 100.0);
        double slope = percent / 100.0;

        int index;
        int c, r, g, b;

        for (index = 0; index < this.width * this.height; index++) {
            c = this.pixels[index];
            r = (c & 0x00ff0000) >> 16;
            g = (c & 0x0000ff00) >> 8;
            b = c & 0x000000ff;
            // The intercept keeps mid grey (128) in place, so contrast scales around it; results
            // are clamped to 0..255.
            r = (int) (intercept + slope * r);
            r = Math.max(r, 0);
            r = Math.min(r, 255);
            g = (int) (intercept + slope * g);
            g = Math.max(g, 0);
            g = Math.min(g, 255);
            b = (int) (intercept + slope * b);
            b = Math.max(b, 0);
            b = Math.min(b, 255);
            this.pixels[index] = (c & 0xff000000) + (r << 16) + (g << 8) + b;
        }
    }

    /**
     * Adjust the brightness level of the image using a plus/minus operation.
     *
     * @param p
     *            value added to each color channel
     */
    public void brightness1(int p) {
        int index;
        int c, r, g, b;

        for (index = 0; index < this.width * this.height; index++) {
            c = this.pixels[index];
            r = (c & 0x00ff0000) >> 16;
            g = (c & 0x0000ff00) >> 8;
            b = c & 0x000000ff;
            // Each channel is clamped to 0..255, so a negative p cannot reach neighbouring
            // channels.
            r = Math.max(0, Math.min(255, r + p));
            g = Math.max(0, Math.min(255, g + p));
            b = Math.max(0, Math.min(255, b + p));
            this.pixels[index] = (c & 0xff000000) + (r << 16) + (g << 8) + b;
        }
    }

    /**
     * Adjust the brightness level of the image using a time/divide operation.
     *
     * @param percent
     *            percentage of brighten
     */
    public void brightness2(final int percent) {
        int index;
        int c, r, g, b;

        for (index = 0; index < this.width * this.height; index++) {
            c = this.pixels[index];
            r = (c & 0x00ff0000) >> 16;
            g = (c & 0x0000ff00) >> 8;
            b = c & 0x000000ff;
            // Scales each channel by percent/100, so 50 halves and 200 doubles with a cap of 255;
            // a negative percent is not clamped.
            r = Math.min(255, r * percent / 100);
            g = Math.min(255, g * percent / 100);
            b = Math.min(255, b * percent / 100);
            this.pixels[index] = (c & 0xff000000) + (r << 16) + (g << 8) + b;
        }
    }

    /**
     * Convert the image to grey.
     *
     */
    public void gray() {
        for (int i = 0; i < this.pixels.length; i++) {
            int iPix = this.pixels[i];
            // Each channel is shifted into the red byte position and summed there so one division
            // averages all three.
            int iA = (iPix & 0xff000000);
            int iGrey = (iPix & 0x00ff0000);
            iPix <<= 8;
            iGrey += (iPix & 0x00ff0000);
            iPix <<= 8;
            iGrey += (iPix & 0x00ff0000);
            iGrey /= 3;
            // Masking removes the bits the division left in lower bytes before the average is
            // copied into green and blue.
            iGrey &= 0x00ff0000;
            iPix = iGrey;
            iGrey >>= 8;
            iPix |= iGrey;
            iGrey >>= 8;
            iPix |= iGrey;
            this.pixels[i] = iPix | iA;
        }
    }

    /**
     * Copy the pixels from the image specified to this MasterImage.
     * @param imgSource Image to copy from.
     * @param sourceX
     * @param sourceY
     * @param destX
     * @param destY
     * @param w
     * @param h
     */
    public void copyImage(Image imgSource,
                          int sourceX,
                          int sourceY,
                          int destX,
                          int destY,
                          int w,
                          int h) {

        // The destination offset is computed without clipping; the caller must keep the grabbed
        // rectangle inside this image.
        int iOffs = destX + (destY * this.width);

        // create a PixelGrabber for the source image
        PixelGrabber BackPg = new PixelGrabber(imgSource,
                                               sourceX,
                                               sourceY,
                                               w,
                                               h,
                                               this.pixels,
                                               iOffs,
                                               this.width);

        // Load the image's pixels.
        try {
            // An interruption is only logged, so the pixels may be partly filled when this
            // returns.
            BackPg.grabPixels();
        } catch (InterruptedException e) {
            logger.error("Exception: interrupted waiting for pixels!", e);
        }
    }
}
