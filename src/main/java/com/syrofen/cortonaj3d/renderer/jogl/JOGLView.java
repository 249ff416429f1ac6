/*
 * Renders the engine's View through a JOGL GLCanvas placed in the host container, with an optional
 * framebuffer-object path for rendering off screen. initialize must run first, because it creates
 * the canvas that every GL call reaches through gl(). Each frame then runs startFrame, the
 * viewport, clear and z-buffer hooks plus the matrix and light helpers, and finishFrame.
 * startFrame sets up lighting and polygon state whenever the GL context is new. Textures and other
 * Resources register here so that cleanup and shutdown can delete their GL objects while the
 * canvas still exists.
 */
package com.syrofen.cortonaj3d.renderer.jogl;

import com.syrofen.cortonaj3d.api.RenderingMode;
import com.syrofen.cortonaj3d.engine.ViewerComponent;
import com.syrofen.cortonaj3d.renderer.core.Appearance;
import com.syrofen.cortonaj3d.renderer.core.Light;
import com.syrofen.cortonaj3d.renderer.core.LightInfo;
import com.syrofen.cortonaj3d.renderer.core.View;
import com.syrofen.cortonaj3d.renderer.util.Util;
import com.sun.opengl.util.Screenshot;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.image.RenderedImage;
import java.util.HashSet;

import javax.media.opengl.GL;
import javax.media.opengl.GLCanvas;
import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLContext;
import javax.media.opengl.glu.GLU;

final class JOGLView extends View {
	/**
	 * Zero global ambient, so only the scene's own lights add ambient colour.
	 */
	private static final float[] GLOBAL_AMBIENT = { 0, 0, 0, 1 };

	private GLCanvas m_canvas;
	private GLU m_glu = new GLU();
	/**
	 * Stays 8 until startFrame queries GL_MAX_LIGHTS on a new context.
	 */
	private int m_maxLights = 8;
	/**
	 * Scratch 4x4 column-major matrix that setMatrix12 and setMatrix6 overwrite before each load.
	 */
	private double[] m_matrix = new double[16];
	/**
	 * GL objects freed by cleanup; being a set, a resource registered twice is kept once.
	 */
	private HashSet<Resource> m_resources = new HashSet<Resource>();
	JOGLGlassPane m_glassPane = null;
	/**
	 * Holds the GL names of the frame buffer, colour buffer and depth buffer, indexed by the
	 * constants below.
	 */
	private int[] m_fbo = new int[3];

	private static final int FBO_FRAME = 0; // frame buffer
	private static final int FBO_COLOR = 1; // color render buffer
	private static final int FBO_DEPTH = 2; // depth render buffer

	JOGLView() {
		super(new JOGLAppearance());
	}

	/**
	 * Antialiasing is enabled only when the property parses as true; a SecurityException from
	 * reading it leaves it off, and when it is on, 4 samples are requested.
	 */
	@Override
	public void initialize(Container container) {
		super.initialize(container);

		GLCapabilities cap = new GLCapabilities();

		boolean antialiasing = false;
		try {
			String prop = System.getProperty("cortona.antialiasing");
			antialiasing = Boolean.parseBoolean(prop);
		} catch (SecurityException e) {

		}

		if (antialiasing) {
			cap.setSampleBuffers(true);
			cap.setNumSamples(4);
		}

		// paint draws nothing itself; it only flags the engine's context, so AWT repaints are
		// rendered by the engine's own frame cycle.
		m_canvas = new GLCanvas(cap) {
			@Override
			public void paint(Graphics g) {
				((ViewerComponent)container()).getCoreView().getContext().setNeedRedrawForJ3DHack();
			}
		};

		container.add(m_canvas);
		// Buffer swapping is done by hand in finishFrame, so the on-screen path is the only one
		// that swaps.
		m_canvas.setAutoSwapBufferMode(false);
	}

	@Override
	public boolean enableOffScreen(int w, int h) {
		if (isOffScreen()) {
			return true;
		}

		if (!super.enableOffScreen(w, h)) {
			return false;
		}

		// The GL calls below need the canvas context current, even when called outside a frame.
		m_canvas.getContext().makeCurrent();

		GL gl = gl();

		// Generate and bind frame buffer
		gl.glGenFramebuffersEXT(1, m_fbo, FBO_FRAME);
		gl.glBindFramebufferEXT(GL.GL_FRAMEBUFFER_EXT, m_fbo[FBO_FRAME]);

		// Generate and bind color render buffer
		gl.glGenRenderbuffersEXT(1, m_fbo, FBO_COLOR);
		gl.glBindRenderbufferEXT(GL.GL_RENDERBUFFER_EXT, m_fbo[FBO_COLOR]);
		// The colour buffer is 8 bits per RGBA channel at the requested size; the depth buffer
		// below uses 24 bits.
		gl.glRenderbufferStorageEXT(GL.GL_RENDERBUFFER_EXT, GL.GL_RGBA8, w, h);
		gl.glFramebufferRenderbufferEXT(GL.GL_FRAMEBUFFER_EXT, GL.GL_COLOR_ATTACHMENT0_EXT,
			GL.GL_RENDERBUFFER_EXT, m_fbo[FBO_COLOR]);

		// Generate and bind depth (z-buffer) render buffer
		gl.glGenRenderbuffersEXT(1, m_fbo, FBO_DEPTH);
		gl.glBindRenderbufferEXT(GL.GL_RENDERBUFFER_EXT, m_fbo[FBO_DEPTH]);
		gl.glRenderbufferStorageEXT(GL.GL_RENDERBUFFER_EXT, GL.GL_DEPTH_COMPONENT24, w, h);
		gl.glFramebufferRenderbufferEXT(GL.GL_FRAMEBUFFER_EXT, GL.GL_DEPTH_ATTACHMENT_EXT,
			GL.GL_RENDERBUFFER_EXT, m_fbo[FBO_DEPTH]);

		if (gl.glCheckFramebufferStatusEXT(GL.GL_FRAMEBUFFER_EXT) != GL.GL_FRAMEBUFFER_COMPLETE_EXT) {
			// An incomplete frame buffer is handed back through disableOffScreen, which deletes
			// the buffers made above.
			disableOffScreen();
			return false;
		} else {
			// Render into the frame buffer from now on
			gl.glBindFramebufferEXT(GL.GL_FRAMEBUFFER_EXT, m_fbo[FBO_FRAME]);
			return true;
		}
	}

	@Override
	public void disableOffScreen() {
		if (!isOffScreen()) {
			return;
		}

		super.disableOffScreen();

		// Deletes the render buffers, then rebinds the default frame buffer 0 so drawing goes back
		// to the window before the frame buffer name is freed.
		m_canvas.getContext().makeCurrent();

		GL gl = gl();

		// Delete resources
		gl.glDeleteRenderbuffersEXT(1, m_fbo, FBO_COLOR);
		gl.glDeleteRenderbuffersEXT(1, m_fbo, FBO_DEPTH);
		gl.glBindFramebufferEXT(GL.GL_FRAMEBUFFER_EXT, 0);
		gl.glDeleteFramebuffersEXT(1, m_fbo, FBO_FRAME);
	}

	@Override
	public void setRenderingStyle(int style) {
		// Returning early on an unchanged style avoids an extra redraw request.
		if (renderingStyle() == style)
			return;
		// Styles other than WIRE_FRAME and SHADING leave the polygon mode as it is.
		if (RenderingMode.WIRE_FRAME == style) {
			gl().glPolygonMode(GL.GL_FRONT_AND_BACK, GL.GL_LINE);
		} else if (RenderingMode.SHADING == style) {
			gl().glPolygonMode(GL.GL_FRONT_AND_BACK, GL.GL_FILL);
		}
		super.setRenderingStyle(style);
		((ViewerComponent)container()).getCoreView().getContext().setNeedRedraw();
	}

	@Override
	public void shutdown() {
		// The order matters: cleanup and disableOffScreen both issue GL calls through m_canvas, so
		// they must run before the canvas is removed and nulled.
		cleanup();
		disableOffScreen();

		if (m_canvas != null) {
			container().remove(m_canvas);
			m_canvas = null;
		}
		m_canvas = null;
	}

	/**
	 * Deletes all resources of this render view.
	 */
	@Override
	public void cleanup() {
		for (Resource resource : m_resources) {
			resource.destroy();
		}
		m_resources.clear();
	}

	@Override
	public final Component component() {
		// Falls back to the container when no canvas exists, that is before initialize or after
		// shutdown.
		return m_canvas != null ? m_canvas : container();
	}

	@Override
	protected void setMinMaxZ(double minZ, double maxZ) {
		// The projection for the given depth range is built by the layer's camera, which is cast
		// to JOGLCamera.
		JOGLCamera camera = (JOGLCamera)layer().camera();
		camera.prepareProjection(this, minZ, maxZ);
	}

	@Override
	protected void clearViewPort(boolean clearFrame, boolean clearZ, float[] color) {
		// viewport already set. Lets just clear the frame and Z buffers
		if (clearFrame || clearZ) {

			// glClear only touches the scissor rectangle set in viewPortChanged, so just this
			// view's region is cleared.
			GL gl = gl();

			int mask = 0;
			if (clearFrame) {
				mask |= GL.GL_COLOR_BUFFER_BIT;
				if (color != null) {
					// The clear alpha is always 1, whatever the colour array holds.
					gl.glClearColor(color[0], color[1], color[2], 1f);
				}
				// The colour and depth write masks are turned back on because setZBufferMode may
				// have turned them off, and glClear leaves masked buffers untouched.
				gl.glColorMask(true, true, true, true);
			}
			if (clearZ) {
				mask |= GL.GL_DEPTH_BUFFER_BIT;
				gl.glClearDepth(1.0);
				gl.glDepthMask(true);
			}
			gl.glClear(mask);
		}
	}

	@Override
	protected void viewPortChanged() {
		// Both axes are scaled by the half width; only the vertical offset uses the half height.
		// For example, in an 800x600 window, left -1, right 1, bottom -0.75 and top 0.75 give x 0,
		// y 0, w 800 and h 600.
		double hw = 0.5 * windowWidth();
		double hh = 0.5 * windowHeight();

		int x = (int)Math.floor(left() * hw + hw + 0.5);
		int y = (int)Math.floor(bottom() * hw + hh + 0.5);

		int w = (int)Math.ceil(right() * hw + hw - 0.5) - x;
		int h = (int)Math.ceil(top() * hw + hh - 0.5) - y;

		GL gl = gl();
		gl.glViewport(x, y, w, h);
		// The scissor matches the viewport so clears stay inside it.
		gl.glEnable(GL.GL_SCISSOR_TEST);
		gl.glScissor(x, y, w, h);
	}

	@Override
	protected void setZBufferMode(boolean writeFrame, boolean writeZ, boolean checkZ) {
		GL gl = gl();
		gl.glColorMask(writeFrame, writeFrame, writeFrame, writeFrame);
		gl.glDepthMask(writeZ);
		// The depth test stays enabled; with checkZ false, GL_ALWAYS lets every fragment pass
		// while writeZ still controls depth writes.
		gl.glEnable(GL.GL_DEPTH_TEST);
		gl.glDepthFunc(checkZ ? GL.GL_LEQUAL : GL.GL_ALWAYS);
	}

	/**
	 * Installs the glass pane over this view.
	 * 
	 * @param pane the Component to add as the glass pane
	 */
	@Override
	public void setGlassPane(Component pane) {
		// A new wrapper is built only when the component changes, so setting the same pane again
		// keeps the existing JOGLGlassPane.
		if (pane == null) {
			m_glassPane = null;
		} else if (m_glassPane == null || m_glassPane.pane() != pane) {
			m_glassPane = new JOGLGlassPane(pane);
		}
	}

	/**
	 * Returns the current glass pane component.
	 */
	@Override
	public Component glassPane() {
		return m_glassPane != null ? m_glassPane.pane() : null;
	}

	@Override
	public boolean startFrame() {
		// CONTEXT_CURRENT_NEW means the context was just created, so the lighting and polygon
		// state below is set up again for that context.
		if (m_canvas.getContext().makeCurrent() == GLContext.CONTEXT_CURRENT_NEW) {
			GL gl = gl();

			int[] temp = new int[1];

			gl.glGetIntegerv(GL.GL_MAX_LIGHTS, temp, 0);
			m_maxLights = temp[0];

			gl.glEnable(GL.GL_NORMALIZE);
			gl.glLightModelfv(GL.GL_LIGHT_MODEL_AMBIENT, GLOBAL_AMBIENT, 0);
			gl.glLightModeli(GL.GL_LIGHT_MODEL_TWO_SIDE, GL.GL_TRUE);

			// Set the wireframe or solid rendering mode.
			if (RenderingMode.WIRE_FRAME == this.renderingStyle()) {
				// The polygon mode is applied again because setRenderingStyle set it on the
				// previous context.
				gl().glPolygonMode(GL.GL_FRONT_AND_BACK, GL.GL_LINE);
			} else if (RenderingMode.SHADING == this.renderingStyle()) {
				gl().glPolygonMode(GL.GL_FRONT_AND_BACK, GL.GL_FILL);
			}
		}
		if (isOffScreen()) {
			// The frame buffer is bound again on every frame while rendering off screen.
			gl().glBindFramebufferEXT(GL.GL_FRAMEBUFFER_EXT, m_fbo[FBO_FRAME]);
		}
		return super.startFrame();
	}

	@Override
	public void finishFrame() {
		super.finishFrame();
		if (!isOffScreen()) {
			m_canvas.swapBuffers();
		}
	}

	@Override
	public RenderedImage getRenderedImage() {
		// The context is made current because Screenshot reads the pixels of the current GL
		// context at the window's size.
		m_canvas.getContext().makeCurrent();
		return Screenshot.readToBufferedImage(windowWidth(), windowHeight());
	}

	//
	// Implementation details...
	//

	final GL gl() {
		// Valid only after initialize and before shutdown, because m_canvas is null outside that
		// span.
		return m_canvas.getGL();
	}

	final GLU glu() {
		return m_glu;
	}

	final boolean canIlluminate(Appearance appearance, LightInfo lightInfo) {
		// Lighting can be used when the appearance is unlit, when there is no light info, or when
		// the light count fits the GL limit queried in startFrame.
		return appearance.isUnlit() || lightInfo == null || lightInfo.lights.size() <= m_maxLights;
	}

	final int makeColor(float r, float g, float b, float a) {
		int r1 = Util.translateColor(r);
		int g1 = Util.translateColor(g);
		int b1 = Util.translateColor(b);
		int a1 = Util.translateColor(a);

		// Packs the four translated components as alpha, red, green and blue, from the high byte
		// down.
		return (a1 << 24) | (r1 << 16) | (g1 << 8) | b1;
	}

	/**
	 * Light i of the list is mapped to GL_LIGHT0 + i.
	 */
	final void setLightModel(LightInfo lightInfo) {
		GL gl = gl();
		if (lightInfo != null) {
			for (int i = 0; i < lightInfo.lights.size(); ++i) {
				final Light light = lightInfo.lights.getAt(i);
				if (light.isEnabled()) {
					gl.glEnable(GL.GL_LIGHT0 + i);

					gl.glMatrixMode(GL.GL_MODELVIEW);
					gl.glPushMatrix();
					// The light's position matrix is loaded onto the modelview stack, pushed and
					// popped so the current model matrix survives.
					setMatrix12(lightInfo.positions.getAt(i));
					((JOGLLight)light).render(gl, GL.GL_LIGHT0 + i);
					gl.glPopMatrix();
				} else {
					gl.glDisable(GL.GL_LIGHT0 + i);
				}
			}
			// A local viewer is used except in draft mode, and it is always off when there is no
			// light info.
			gl.glLightModeli(GL.GL_LIGHT_MODEL_LOCAL_VIEWER, lightInfo.isDraft ? GL.GL_FALSE : GL.GL_TRUE);
		} else {
			gl.glLightModeli(GL.GL_LIGHT_MODEL_LOCAL_VIEWER, GL.GL_FALSE);
		}
		// Lights from the list size up to m_maxLights are disabled, so lights left over from an
		// earlier call don't stay lit; with null info, every light is disabled.
		for (int i = lightInfo == null ? 0 : lightInfo.lights.size(); i < m_maxLights; ++i) {
			gl.glDisable(GL.GL_LIGHT0 + i);
		}
	}

	final void setModelMatrix() {
		gl().glMatrixMode(GL.GL_MODELVIEW);
		// The layer's model position is loaded as the modelview matrix.
		final double[] matrix = layer().modelPos();
		setMatrix12(matrix);
	}

	/**
	 * Reads 12 doubles: elements 0 to 2 become the translation column, and 3 to 5, 6 to 8 and 9 to
	 * 11 become the three basis columns. glLoadMatrixd replaces the current matrix of the current
	 * mode, so callers must choose the mode first.
	 */
	final void setMatrix12(final double[] matrix) {
		//@formatter:off
		m_matrix[0]  = matrix[3];   m_matrix[4] = matrix[6];    m_matrix[8]  = matrix[9];    m_matrix[12] = matrix[0];
		m_matrix[1]  = matrix[4];   m_matrix[5] = matrix[7];    m_matrix[9]  = matrix[10];   m_matrix[13] = matrix[1];
		m_matrix[2]  = matrix[5];   m_matrix[6] = matrix[8];    m_matrix[10] = matrix[11];   m_matrix[14] = matrix[2];
		m_matrix[3]  = 0;           m_matrix[7] = 0;            m_matrix[11] = 0;            m_matrix[15] = 1;
		//@formatter:on

		gl().glLoadMatrixd(m_matrix, 0);
	}

	/**
	 * Builds a 2D affine transform from 6 floats: 0 and 1 are the translation, 2 and 3 the first
	 * column, 4 and 5 the second; z passes through unchanged.
	 */
	final void setMatrix6(final float[] matrix) {
		//@formatter:off
		m_matrix[0]  = matrix[2];   m_matrix[4] = matrix[4];    m_matrix[8]  = 0;   m_matrix[12] = matrix[0];
		m_matrix[1]  = matrix[3];   m_matrix[5] = matrix[5];    m_matrix[9]  = 0;   m_matrix[13] = matrix[1]; 
		m_matrix[2]  = 0;           m_matrix[6] = 0;            m_matrix[10] = 1;   m_matrix[14] = 0;
		m_matrix[3]  = 0;           m_matrix[7] = 0;            m_matrix[11] = 0;   m_matrix[15] = 1;
		//@formatter:on

		gl().glLoadMatrixd(m_matrix, 0);
	}

	final void registerResource(Resource resource) {
		m_resources.add(resource);
	}

	final void unregisterResource(Resource resource) {
		m_resources.remove(resource);
	}

	@Override
	public void animateCanvas() {
		if (m_canvas != null) {
			// display() runs JOGL's render pass on the canvas; the call does nothing after
			// shutdown.
			m_canvas.display();
		}
	}

	/**
	 * Draws the glass pane on top of this render view.
	 */
	final void drawGlassPane() {
		if (m_glassPane != null) {
			m_glassPane.draw(this);
		}
	}
}
