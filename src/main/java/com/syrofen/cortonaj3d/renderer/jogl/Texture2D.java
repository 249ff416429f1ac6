/*
 * Uploads pixel data as one OpenGL 2D texture on the owning view's GL, turning each supported
 * source layout into a GL format and type pair, and optionally loads a palette through GL pixel
 * maps. create replaces any earlier texture, uploads and binds the new one, and registers itself
 * with the view. render rebinds it for drawing, and delete or the view's cleanup frees the texture
 * name.
 */
package com.syrofen.cortonaj3d.renderer.jogl;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

import javax.media.opengl.GL;

final class Texture2D implements Resource {
	private JOGLView m_view = null;

	private int[] m_id = null;

	Texture2D(JOGLView view) {
		m_view = view;
	}

	/**
	 * Any previous texture is deleted first, so an unsupported format returns false with no
	 * texture left.
	 */
	final boolean create(int w, int h, int format, Buffer data, ShortBuffer palette, boolean intensity, boolean alpha,
		boolean mipmaps) {
		delete();

		final int dataFormat;
		final int dataType;

		// Convert the texture format into an OGL format
		switch (format) {
			case 1:
				dataFormat = GL.GL_BGRA;
				dataType = GL.GL_UNSIGNED_INT_8_8_8_8_REV;
				palette = null;
				break;

			case 2:
				dataFormat = GL.GL_BGRA;
				dataType = GL.GL_UNSIGNED_INT_8_8_8_8_REV;
				palette = null;
				break;

			case 4:
				dataFormat = GL.GL_RGBA;
				dataType = GL.GL_UNSIGNED_INT_8_8_8_8_REV;
				palette = null;
				break;

			case 5:
				dataFormat = GL.GL_BGR;
				dataType = GL.GL_UNSIGNED_BYTE;
				palette = null;
				break;

			case 6: {
				// change from ABGR to RGBA
				ByteBuffer buf = (ByteBuffer)data;
				// Reorders each group of 4 bytes from A,B,G,R to R,G,B,A, so the buffer limit must
				// be a multiple of 4.
				ByteBuffer temp = ByteBuffer.allocate(buf.limit());

				buf.rewind();
				temp.rewind();

				while (buf.hasRemaining()) {
					byte a = buf.get();
					byte b = buf.get();
					byte g = buf.get();
					byte r = buf.get();

					temp.put(r);
					temp.put(g);
					temp.put(b);
					temp.put(a);
				}
				data = temp;
				dataFormat = GL.GL_RGBA;
				dataType = GL.GL_UNSIGNED_BYTE;
				palette = null;
			}
				break;

			case 8:
				dataFormat = GL.GL_RGB;
				dataType = GL.GL_UNSIGNED_SHORT_5_6_5;
				palette = null;
				break;

			case 9:
				dataFormat = GL.GL_BGRA;
				dataType = GL.GL_UNSIGNED_SHORT_1_5_5_5_REV;
				palette = null;
				break;

			case 10:
				dataFormat = GL.GL_LUMINANCE;
				dataType = GL.GL_UNSIGNED_BYTE;
				palette = null;
				break;

			case 11:
				dataFormat = GL.GL_LUMINANCE;
				dataType = GL.GL_UNSIGNED_SHORT;
				palette = null;
				break;

			case 12: {
				// expand packed palette indexes into separate bytes;
				// the index width depends on the palette size
				int bpp;
				// The palette holds limit/4 entries, so limits up to 8, 16 and above give index
				// widths of 1, 2 and 4 bits.
				if (palette.limit() <= 8) {
					bpp = 1;
				} else if (palette.limit() <= 16) {
					bpp = 2;
				} else {
					bpp = 4;
				}
				ByteBuffer buf = (ByteBuffer)data;
				// Each input byte yields 8/bpp indexes, taken from the low bits first; with bpp 2,
				// the byte 0xE4 yields 0, 1, 2 and 3.
				ByteBuffer temp = ByteBuffer.allocate(8 / bpp * buf.limit());

				buf.rewind();
				temp.rewind();

				int mask = (1 << bpp) - 1;
				while (buf.hasRemaining()) {
					int b = buf.get();
					for (int i = 0; i < 8; i += bpp) {
						temp.put((byte)((b >> i) & mask));
					}
				}
				data = temp;
				dataFormat = GL.GL_COLOR_INDEX;
				dataType = GL.GL_UNSIGNED_BYTE;
			}
				break;

			// Unlike the other formats, this case keeps the palette for the pixel-map upload.
			case 13:
				dataFormat = GL.GL_COLOR_INDEX;
				dataType = GL.GL_UNSIGNED_BYTE;
				break;

			case 14:
				dataFormat = GL.GL_LUMINANCE_ALPHA;
				dataType = GL.GL_UNSIGNED_BYTE;
				palette = null;
				break;

			default:
				return false; // unsupported texture format
		}

		int internalFormat;
		if (intensity) {
			internalFormat = alpha ? GL.GL_LUMINANCE_ALPHA : GL.GL_LUMINANCE;
		} else {
			internalFormat = alpha ? GL.GL_RGBA : GL.GL_RGB;
		}

		GL gl = m_view.gl();

		m_id = new int[1];
		gl.glGenTextures(1, m_id, 0);
		gl.glEnable(GL.GL_TEXTURE_2D);
		gl.glBindTexture(GL.GL_TEXTURE_2D, m_id[0]);

		// The palette stores four blocks of l entries each, for red, green, blue and alpha; each
		// block is loaded into the matching pixel map.
		if (palette != null) {
			gl.glPixelTransferi(GL.GL_MAP_COLOR, 1);
			int l = palette.limit() / 4;
			palette.rewind();
			// Map color map
			gl.glPixelMapusv(GL.GL_PIXEL_MAP_R_TO_R, l, palette);
			palette.position(l);
			gl.glPixelMapusv(GL.GL_PIXEL_MAP_G_TO_G, l, palette.slice());
			palette.position(2 * l);
			gl.glPixelMapusv(GL.GL_PIXEL_MAP_B_TO_B, l, palette.slice());
			palette.position(3 * l);
			gl.glPixelMapusv(GL.GL_PIXEL_MAP_A_TO_A, l, palette.slice());
		} else {
			gl.glPixelTransferi(GL.GL_MAP_COLOR, 0);
		}

		// Generate mipmap
		gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_GENERATE_MIPMAP, mipmaps ? 1 : 0);

		// An unpack alignment of 1 lets rows of any byte width, such as 3-byte BGR rows, be read
		// without padding.
		gl.glPixelStorei(GL.GL_UNPACK_ALIGNMENT, 1);
		data.rewind();
		gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, internalFormat, w, h, 0, dataFormat, dataType, data);
		// Registering lets the view destroy the texture during cleanup.
		m_view.registerResource(this);
		return true;
	}

	final void delete() {
		if (m_id != null) {
			destroy();
			// Unregisters only after a texture existed, keeping the view's set in step with live
			// textures.
			m_view.unregisterResource(this);
		}
	}

	final boolean isValid() {
		// glIsTexture also catches names that are no longer textures, for example in a context
		// created again.
		return m_id != null && m_view.gl().glIsTexture(m_id[0]);
	}

	final boolean render() {
		GL gl = m_view.gl();
		if (isValid()) {
			gl.glEnable(GL.GL_TEXTURE_2D);
			gl.glBindTexture(GL.GL_TEXTURE_2D, m_id[0]);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Frees only the GL name and does not unregister, because the view's cleanup calls this while
	 * iterating its resource set and clears the set afterwards.
	 */
	@Override
	public final void destroy() {
		if (m_id != null) {
			m_view.gl().glDeleteTextures(1, m_id, 0);
			m_id = null;
		}
	}
}
