/*
 * Draws an AWT component over the 3D view. draw paints the component into an ARGB image whose
 * sides are rounded up to powers of two and passes it to the texture of a transparent appearance.
 * It then draws one full-view textured quad with identity matrices. The image object is reused
 * while the rounded size stays the same.
 */
package com.syrofen.cortonaj3d.renderer.jogl;

import com.syrofen.cortonaj3d.renderer.api.RobImage;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferInt;
import java.awt.image.Raster;
import java.nio.Buffer;
import java.nio.IntBuffer;

import javax.media.opengl.GL;

public class JOGLGlassPane
{
    private Component m_pane = null;
    private JOGLAppearance m_appearance;
    private BufferedImage m_bImage;

    JOGLGlassPane(Component pane)
    {
        m_appearance = new JOGLAppearance();
        m_pane = pane;
        JOGLImage image = new JOGLImage();
        JOGLImageTexture texture = new JOGLImageTexture();
        texture.setImage(image);
        texture.setHints(3);
        m_appearance.setTexture(texture);
        m_appearance.setTransparency(1);
    }

    final Component pane() { return m_pane; }

    final void draw(JOGLView view)
    {
        // Texture sides are rounded up to powers of two, and the quad's texture coordinates then
        // cover only the painted part.
        int width  = adaptSize(view.pixelWidth());
        int height = adaptSize(view.pixelHeight());
        JOGLImageTexture texture = (JOGLImageTexture)m_appearance.texture();
        drawImage(width, height, texture.image());
        m_appearance.render(view, true, false);
        GL gl = view.gl();
        gl.glMatrixMode(GL.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glMatrixMode(GL.GL_PROJECTION);
        gl.glLoadIdentity();
        view.setZBufferMode(true, false, false);
        gl.glDisable(GL.GL_CULL_FACE);
        // The fraction of the texture the view covers; an 800-pixel-wide view, for example, uses a
        // 1024 texture and s = 0.78125.
        double s = (double)view.pixelWidth() / width;
        double t = (double)view.pixelHeight() / height;
        gl.glBegin(GL.GL_QUADS);
        // Texture t = 0 sits at the top edge, where the image's first row is.
        gl.glTexCoord2d(0, 0); gl.glVertex2d(-1,  1);
        gl.glTexCoord2d(0, t); gl.glVertex2d(-1, -1);
        gl.glTexCoord2d(s, t); gl.glVertex2d( 1, -1);
        gl.glTexCoord2d(s, 0); gl.glVertex2d( 1,  1);
        gl.glEnd();
    }

    /**
     * Returns the smallest power of two not below size, and never less than 1: 600 gives 1024, 512
     * stays 512 and 0 gives 1.
     */
    private static int adaptSize(int size)
    {
        int adaptedSize = 1;
        while (adaptedSize < size) adaptedSize = adaptedSize << 1;
        return adaptedSize;
    }

    private void drawImage(int width, int height, RobImage image)
    {
        if (m_pane == null || width <= 0 || height <= 0)
        {
            return;
        }
        if (m_bImage == null || m_bImage.getWidth() != width || m_bImage.getHeight() != height)
        {
            m_bImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        }
        Graphics2D graphics = (Graphics2D)m_bImage.getGraphics();
        // clearRect fills with the background color, so a fully transparent background leaves only
        // what the component paints.
        graphics.setBackground(new Color(0, 0, 0, 0)); // transparent background
        graphics.clearRect(0, 0, width, height);
        m_pane.paint(graphics);
        int imageType = m_bImage.getType();
        Raster raster = m_bImage.getRaster();
        DataBuffer buffer = raster.getDataBuffer();
        // IntBuffer.wrap shares the image's pixel array instead of copying it.
        Buffer imageData = IntBuffer.wrap(((DataBufferInt)buffer).getData());
        image.initialize(width, height, imageType, imageData, null);
    }
}
