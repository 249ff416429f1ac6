/*
 * Software frame buffer that owns a packed RGB color buffer and a depth buffer. It clears a
 * viewport rectangle, passes polygons, polylines and points to DrawPolygonRaster,
 * DrawPolyLineRaster and DrawPointRaster, and shows the result through a VolatileImage back
 * buffer. Call initialize once to create the Polygon and ScanLines helpers. Then, each frame, call
 * startRender (it returns false when nothing is visible), setZBufferMode and the draw methods, and
 * finally finishRender. finishRender copies the frame to the back buffer, paints the optional
 * glass pane over it and draws it on the container.
 */
package com.syrofen.cortonaj3d.renderer.softrenderer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.VolatileImage;
import java.awt.image.WritableRaster;

public class Raster {

	private Container m_container;
	private Component m_glassPane;
	/**
	 * Pixels are stored row by row with a stride of m_w, and finishRender wraps this same array in
	 * the image it displays.
	 */
	private int[] m_colorBuffer;
	/**
	 * Depth per pixel, using the same layout as m_colorBuffer; clearViewport resets entries to 0.
	 */
	private int[] m_zBuffer;
	private ScanLines m_daLines;
	private Polygon m_polygon;
	private int m_w, m_h; // canvas width and height
	private int m_vp_left, m_vp_top, m_vp_right, m_vp_bottom; // active viewport
																// parameters
	private Object m_Texture; // current texture

	final public static double RASTER_UV_COEF = 65536.0;
	final public static double RASTER_W_COEF = 2147483647.0; // 2^31 -1;

	final public static int LEFT_BORDER = 0x1;
	final public static int RIGHT_BORDER = 0x2;
	final public static int TOP_BORDER = 0x4;
	final public static int BOTTOM_BORDER = 0x8;

	public static int Z_MODE_WRITE_COLOR = 1;
	public static int Z_MODE_WRITE_Z = 2;
	public static int Z_MODE_CHECK_Z = 4;

	/**
	 * Holds the Z_MODE_* bits set by setZBufferMode; startRender sets it back to 0.
	 */
	private int m_zMode = 0;
	private Image m_backBuffer;
	private DirectColorModel m_colorModel;

	public Raster() {
		m_Texture = null;
		// The masks use the low three bytes as red, green and blue with no alpha mask, so the top
		// byte written by clearViewport is ignored.
		m_colorModel = new DirectColorModel(32, 0x00ff0000, 0x0000ff00, 0x000000ff, 0x00000000);
	}

	public void initialize(Container screen) {

		m_polygon = new Polygon();
		m_daLines = new ScanLines();
		this.m_container = screen;
		// Both buffers are one pixel wider and taller than the container: a 640x480 container
		// gives 641x481, which is 308,321 ints each.
		this.m_w = m_container.getWidth() + 1;
		this.m_h = m_container.getHeight() + 1;

		m_colorBuffer = new int[m_w * m_h];
		m_zBuffer = new int[m_w * m_h];
	}

	public void setViewport(int left, int top, int right, int bottom) {
		// Negative edges are raised to 0, but nothing limits them to the canvas, so right and
		// bottom must stay within m_w and m_h for clearViewport to stay in bounds.
		m_vp_left = (left > 0 ? left : 0);
		m_vp_top = (top > 0 ? top : 0);
		m_vp_right = (right > 0 ? right : 0);
		m_vp_bottom = (bottom > 0 ? bottom : 0);
	}

	public void clearViewport(boolean reset_frame, boolean reset_z, byte[] bkcolor) {
		int i, s, e, du, dv, d;

		// Right and bottom are exclusive: left 10 and right 110 give du = 100 pixels per row.
		du = m_vp_right - m_vp_left;
		dv = m_vp_bottom - m_vp_top;
		// Packs the r, g, b bytes under an opaque alpha byte: {255, 128, 0} becomes 0xffff8000.
		int color = 0xff000000 | ((bkcolor[0] & 0xff) << 16) | ((bkcolor[1] & 0xff) << 8) | (bkcolor[2] & 0xff);

		if (reset_z || reset_frame) {
			// fill first line
			s = m_vp_top * m_w + m_vp_left;
			e = s + du;
			for (i = s; i < e; i++) {
				if (reset_z)
					m_zBuffer[i] = 0;
				if (reset_frame)
					m_colorBuffer[i] = color;
			}

			// fill other lines
			d = s + m_w;
			for (i = 1; i < dv; i++) {
				if (reset_z) {
					System.arraycopy(m_zBuffer, s, m_zBuffer, d, du);
			    }
				if (reset_frame) {
					System.arraycopy(m_colorBuffer, s, m_colorBuffer, d, du);
				}
				d += m_w;
			}
		}

		// Clearing also drops the current texture, so setTexture has to come after each clear.
		m_Texture = null;
	}

	public void setZBufferMode(boolean write_frame, boolean write_z, boolean check_z) {
		// For example, write_frame together with check_z gives 1 | 4 = 5.
		m_zMode = 0;
		if (write_frame)
			m_zMode |= Raster.Z_MODE_WRITE_COLOR;
		if (write_z)
			m_zMode |= Raster.Z_MODE_WRITE_Z;
		if (check_z)
			m_zMode |= Raster.Z_MODE_CHECK_Z;
	}

	public void setTexture(Object texture) {
		m_Texture = texture;
	}

	public void drawPolygon(int size, int[] uvw, byte[] backColor, byte[] frontColor, boolean backfront_diff,
			byte alpha) {
		m_polygon.clear();
		m_polygon.setAlpha(alpha);

		if (backfront_diff)
			m_polygon.initColor(size, uvw, frontColor);
		else
			m_polygon.initMono(size, uvw, frontColor);

		// ScanPoly fills m_daLines from the polygon's vertices; false means there is nothing to
		// draw.
		if (!m_polygon.ScanPoly(m_daLines))
			return;

		// The buffer dimensions are passed as height first, then width.
		DrawPolygonRaster.drawPolygon(m_polygon, m_daLines, m_colorBuffer, m_zBuffer, m_zMode, m_h, m_w);
	}

	public void drawPolygonTex(int size, int[] uvw, byte[] backColor, byte[] mapBackColor, byte[] mapFrontColor,
			boolean backfront_diff, byte alpha) {
		m_polygon.clear();
		m_polygon.setAlpha(alpha);

		if (backfront_diff)
			m_polygon.initColorTex(size, uvw, mapBackColor, mapFrontColor);
		else
			m_polygon.initMonoTex(size, uvw, mapBackColor, mapFrontColor);

		if (!m_polygon.ScanPoly(m_daLines))
			return;

		DrawPolygonRaster.drawPolygon(m_polygon, m_daLines, m_colorBuffer, m_zBuffer, m_zMode, m_h, m_w);
	}

	public void drawPolyline(int numPoints, int[] uvw, byte[] backColor, byte[] frontColor, boolean backfront_diff,
			byte alpha) {
		DrawPolyLineRaster.drawPolyline(numPoints, uvw, frontColor, backfront_diff, alpha, m_colorBuffer, m_zBuffer,
				m_zMode, m_h, m_w);
	}

	public void drawPoint(int[] uvw, byte backColor, byte[] frontColor, byte alpha) {
		DrawPointRaster.drawPoint(uvw, frontColor, alpha, m_colorBuffer, m_zBuffer, m_zMode, m_h, m_w);
	}

	public boolean startRender(boolean offScreenRendering, int w, int h) {
		// && binds tighter than ||, so offscreen rendering skips the container check.
		boolean isRenderingNeeded = offScreenRendering || m_container != null && m_container.isShowing();

		if (!isRenderingNeeded)
			return false;

		// Reallocating discards the old pixels and depths, so the viewport needs clearing after a
		// size change.
		if (w + 1 != m_w || h + 1 != m_h) {
			m_w = w + 1;
			m_h = h + 1;
			m_colorBuffer = new int[m_w * m_h];
			m_zBuffer = new int[m_w * m_h];
			m_backBuffer = m_container.createVolatileImage(m_w, m_h);
		}
		// The scan lines are resized to the canvas height every frame.
		m_daLines.setHeight(m_h);
		
		m_zMode = 0;
		return true;
	}

	public void resetRestoreVolatileImages() {
		GraphicsConfiguration gc = m_container.getGraphicsConfiguration();

		if (m_backBuffer == null) {
			m_backBuffer = m_container.createVolatileImage(m_w, m_h);
			return;
		}

		// IMAGE_RESTORED keeps the current image, because finishRender redraws all of it every
		// frame.
		int valCode = ((VolatileImage) m_backBuffer).validate(gc);

		if (valCode == VolatileImage.IMAGE_INCOMPATIBLE) {
			m_backBuffer = m_container.createVolatileImage(m_w, m_h);
		}
	}

	public void finishRender() {
		Graphics g = m_container.getGraphics();
		// An m_w or m_h of 1 means a zero-sized canvas.
		if (g == null || m_w * m_h == 0 || m_w == 1 || m_h == 1)
			return;
		resetRestoreVolatileImages();

		// Wraps the color buffer itself without copying it, so the image covers the whole m_w by
		// m_h area, including the extra row and column.
		DataBufferInt intBuf = new DataBufferInt(m_colorBuffer, m_colorBuffer.length);
		SampleModel sModel = m_colorModel.createCompatibleSampleModel(m_w, m_h);
		WritableRaster raster = java.awt.image.Raster.createWritableRaster(sModel, intBuf, null);
		BufferedImage result = new BufferedImage(m_colorModel, raster, false, null);
		m_backBuffer.getGraphics().drawImage(result, 0, 0, null);

		// The glass pane paints over the frame inside the back buffer, before the single draw onto
		// the container.
		if (m_glassPane != null) {
			m_glassPane.paint(m_backBuffer.getGraphics());
		}
		g.drawImage(m_backBuffer, 0, 0, null);
	}

	final void setGlassPane(Component c) {
		m_glassPane = c;
	}

	final Component getGlassPane() {
		return m_glassPane;
	}

	final RenderedImage getRenderedImage() {
		if (m_w * m_h == 0 || m_w == 1 || m_h == 1)
			return null;

		DataBufferInt intBuf = new DataBufferInt((m_w - 1) * (m_h - 1));
		int[] bufData = intBuf.getData();
		// Copies the first m_w - 1 ints of each of the first m_h - 1 rows, dropping the extra
		// column and row: with m_w 641, row i is read from 641 * i and written at 640 * i.
		for (int i = 0; i < m_h - 1; i++)
			System.arraycopy(m_colorBuffer, m_w * i, bufData, (m_w - 1) * i, m_w - 1);

		SampleModel sModel = m_colorModel.createCompatibleSampleModel((m_w - 1), (m_h - 1));
		WritableRaster raster = java.awt.image.Raster.createWritableRaster(sModel, intBuf, null);
		return new BufferedImage(m_colorModel, raster, false, null);
	}

}
