/*
 * Renders the HTML in body into an ARGB BufferedImage and hands that image to the renderer as a
 * texture. calcLayout insets the caller's rectangle by the padding and lays out the HtmlDocument,
 * and updateLayout then applies alignment to that layout. resizeImage allocates the backing image.
 * drawContent paints the document and an optional border into it, then copies it into a renderer
 * image. drawContent does nothing until resizeImage has produced a non-empty image, and hitTest
 * and getPixel read the state those steps leave behind.
 */
package com.syrofen.cortonaj3d.vrml.nodes;

import com.syrofen.cortonaj3d.core.Context;
import com.syrofen.cortonaj3d.core.Field;
import com.syrofen.cortonaj3d.core.ImageWorkshop;
import com.syrofen.cortonaj3d.core.Node;
import com.syrofen.cortonaj3d.core.NodeTypeInfo;
import com.syrofen.cortonaj3d.core.behaviours.Textural;
import com.syrofen.cortonaj3d.core.util.litehtml.HtmlDocument;
import com.syrofen.cortonaj3d.core.util.litehtml.HtmlFont;
import com.syrofen.cortonaj3d.renderer.api.RobImage;
import com.syrofen.cortonaj3d.renderer.api.RobImageTexture;
import com.syrofen.cortonaj3d.renderer.api.RobTexture;
import com.syrofen.cortonaj3d.vrml.fields.MFInt32;
import com.syrofen.cortonaj3d.vrml.fields.SFBool;
import com.syrofen.cortonaj3d.vrml.fields.SFColor;
import com.syrofen.cortonaj3d.vrml.fields.SFFloat;
import com.syrofen.cortonaj3d.vrml.fields.SFInt32;
import com.syrofen.cortonaj3d.vrml.fields.SFString;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public final class HTMLText extends Node implements Textural {

    /** The body field. */
    public final SFString body = new SFString(3);

    /** The padding field. */
    public final MFInt32 padding = new MFInt32(3);

    public final SFBool shadow = new SFBool(3, false);
    public final SFFloat shadowTransparency = new SFFloat(3);
    public final SFInt32 shadowSize = new SFInt32(3, 8);
    public final MFInt32 shadowOffset = new MFInt32(3, new int[]{3});
    public final SFColor shadowColor = new SFColor(3);

    /** Field information for the node. */
    private static NodeTypeInfo _ti;

    /** Implements field lookup. */
    @Override
    public Field field(String name) {
        // Names not matched here fall through to null.
        if("body".equals(name)) {
            return body;
        }
        if("shadow".equals(name)) {
            return shadow;
        }
        if("padding".equals(name)) {
            return padding;
        }
        if("shadowSize".equals(name)) {
            return shadowSize;
        }
        if("shadowColor".equals(name)) {
            return shadowColor;
        }
        if("shadowTransparency".equals(name)) {
            return shadowTransparency;
        }
        return null;
    }

    @Override
    public void initFixedTypeInfo() {
        _ti = new NodeTypeInfo(this);
    }

    @Override
    public NodeTypeInfo getTypeInfo() {
        return _ti;
    }

    public HTMLText(Context browser) {
        super(browser);
    }

    /**
     * m_imageWidth/m_imageHeight keep the size last passed to resizeImage, which can be smaller
     * than m_image itself; m_texture stays null until the first drawContent.
     */
    private int m_lastModified;
    private HtmlDocument m_htmlDocument = new HtmlDocument();
    private int m_imageWidth;
    private int m_imageHeight;
    private BufferedImage m_image;
    private RobImageTexture m_texture;

    @Override
    protected void completeChanges() {
        m_lastModified = getCurrentFrameNumber();
        setNeedRedraw();
    }

    @Override
    public void whenRendererChanged() {
        // With the texture gone, the next drawContent builds a new image and texture through the
        // current render workshop.
        m_texture = null;
    }

    @Override
    public int getLastModified() {
        return m_lastModified;
    }

    @Override
    public RobTexture getRobThing() {
        return m_texture;
    }

    @Override
    public int getOriginalWidth() {
        return m_imageWidth;
    }

    @Override
    public int getOriginalHeight() {
        return m_imageHeight;
    }

    void calcLayout(int[] contentRect) {
        // Padding follows top, right, bottom, left order with fallbacks: [4, 8] gives top 4, right
        // 8, bottom 4, left 8, so a rect [0, 0, 100, 50] (left, top, right, bottom) becomes [8, 4,
        // 92, 46] before layout.
        int c = padding.getItemCount();
        int p1 = c > 0 ? padding.getAt(0) : 0;
        int p2 = c > 1 ? padding.getAt(1) : p1;
        int p3 = c > 2 ? padding.getAt(2) : p1;
        int p4 = c > 3 ? padding.getAt(3) : p2;
        contentRect[0] += p4;
        contentRect[1] += p1;
        contentRect[2] -= p2;
        contentRect[3] -= p3;
        m_htmlDocument.init(body.value(), new HtmlFont(), contentRect, (short) 0);
        // The check reads contentRect after init has received the same array; an empty area
        // collapses the rect to zeros, otherwise the padding is added back.
        boolean emptyArea = contentRect[0] >= contentRect[2] || contentRect[1] >= contentRect[3];
        if(emptyArea) {
            contentRect[0] = contentRect[1] = contentRect[2] = contentRect[3] = 0;
        } else {
            contentRect[0] -= p4;
            contentRect[1] -= p1;
            contentRect[2] += p2;
            contentRect[3] += p3;
        }
    }

    void updateLayout(int[] contentRect) {
        int c = padding.getItemCount();
        int p1 = c > 0 ? padding.getAt(0) : 0;
        int p2 = c > 1 ? padding.getAt(1) : p1;
        // The width passed is the rect width minus only the right padding.
        m_htmlDocument.applyAlignments(0, contentRect[2] - contentRect[0] - p2);
    }

    void drawContent(int borderWidth, float[] borderColor, boolean transparent) {
        if(m_image == null) {
            return;
        }
        Graphics2D g = m_image.createGraphics();
        if(transparent) {
            // Clearing with a zero-alpha colour leaves unpainted pixels transparent instead of
            // keeping the previous frame's pixels.
            g.setBackground(new Color(0, true));
            g.clearRect(0, 0, m_imageWidth, m_imageHeight);
        }
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        m_htmlDocument.draw(g);
        if(borderWidth > 0) {
            g.setColor(new Color(borderColor[0], borderColor[1], borderColor[2]));
            // Draws one nested outline per pixel of width, inset from i = borderWidth down to 1;
            // with width 2, rects (2, 2, w-4, h-4) then (1, 1, w-2, h-2).
            for(int i = borderWidth; i > 0; i--) {
                g.drawRect(i, i, m_imageWidth - 2 * i, m_imageHeight - 2 * i);
            }
        }
        g.dispose();
        RobImage rob;
        // The renderer image and texture are created once and reused; later draws only refresh the
        // pixels through updateRobThing.
        if(m_texture == null) {
            rob = getContext().getRenderWorkshop().newImage();
            m_texture = getContext().getRenderWorkshop().newImageTexture();
            m_texture.setImage(rob);
        } else {
            rob = m_texture.image();
        }
        getContext().getImageWorkshop().updateRobThing(rob, m_image);
    }

    String hitTest(int x, int y) {
        return m_htmlDocument.hitTest(x, y);
    }

    int getPixel(int x, int y) {
        // Coordinates must lie inside m_image, since BufferedImage.getRGB throws for points
        // outside it.
        return m_image != null ? m_image.getRGB(x, y) : 0;
    }

    boolean resizeImage(int width, int height) {
        if(m_imageWidth == width && m_imageHeight == height) {
            return false;
        }
        m_imageWidth = width;
        m_imageHeight = height;
        // A zero width or height drops the image, so drawContent becomes a no-op.
        if(m_imageWidth == 0 || m_imageHeight == 0) {
            m_image = null;
        } else {
            int textureWidth = ImageWorkshop.ceilPowerOfTwo(width);
            int textureHeight = ImageWorkshop.ceilPowerOfTwo(height);
            // The backing image uses power-of-two dimensions and is only reallocated when those
            // rounded sizes change, so a resize within the same rounded size keeps the old pixels.
            if(m_image == null || m_image.getWidth() != textureWidth || m_image.getHeight() != textureHeight) {
                m_image = new BufferedImage(textureWidth, textureHeight, BufferedImage.TYPE_INT_ARGB);
            }
        }
        return true;
    }
}
