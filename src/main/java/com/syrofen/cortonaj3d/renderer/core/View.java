/*
 * Tracks the nested screen regions used while rendering layers. Each pushLayer builds a Viewport
 * from the current one, clips it against its parent in both normalized and pixel coordinates, and
 * makes it current only if some pixels remain. popLayer restores the parent and startFrame clears
 * the chain, so pushes and pops must pair within a frame. The geometry getters read the current
 * Viewport, so they need at least one successful push.
 */
package com.syrofen.cortonaj3d.renderer.core;

import com.syrofen.cortonaj3d.renderer.api.RobView;

import java.awt.Container;

public abstract class View implements RobView {
	/**
	 * One entry in the layer stack. Coordinates are normalized so the window spans x from -1 to 1
	 * and y from -h/w to h/w; origin, axis lengths (ort) and accumulated scale place the layer in
	 * that space.
	 */
	private static final class Viewport extends Frustum {
		private Viewport parent;
		private Layer layer;
		private double left;
		private double top;
		private double right;
		private double bottom;
		private double origX;
		private double origY;
		private double ortX;
		private double ortY;
		private double scaleX;
		private double scaleY;
		private int pixelLeft;
		private int pixelTop;
		private int pixelRight;
		private int pixelBottom;

		Viewport(Viewport parent, Layer layer, View view) {
			this.parent = parent;
			this.layer = layer;

			if (parent != null) {
				left = parent.left;
				top = parent.top;
				right = parent.right;
				bottom = parent.bottom;

				// Transforms the parent's origin using the parent layer's world position, then
				// multiplies the parent's ort and scale by the lengths of the X and Y axis vectors
				// measured at that point.
				VecMath vm = parent.layer.vecMath();
				PosMath pm = parent.layer.posMath();
				double[] v = vm.set0(vm.newVec());
				v[0] = parent.origX;
				v[1] = parent.origY;
				final double[] pos = parent.layer.worldPos();
				pm.pntToBas(v, pos, v);
				origX = v[0];
				origY = v[1];
				double scale = vm.mod(pm.ortX(v, pos));
				ortX = parent.ortX * scale;
				scaleX = parent.scaleX * scale;
				scale = vm.mod(pm.ortY(v, pos));
				ortY = parent.ortY * scale;
				scaleY = parent.scaleY * scale;
				// A positive sizeY limits the height to sizeY times ortY, centred on origY; bottom
				// and top only move inward, so the box never grows past the parent's edges.
				if (layer.sizeY() > 0) {
					double dy = 0.5 * ortY * layer.sizeY();
					double y = origY - dy;
					if (bottom < y)
						bottom = y;
					y = origY + dy;
					if (top > y)
						top = y;
				} if (layer.sizeX() > 0) {
					// A positive sizeX turns both axis lengths into half-extents scaled by sizeX,
					// then clips left and right to origX plus or minus that half-width.
					ortX *= 0.5 * layer.sizeX();
					ortY *= 0.5 * layer.sizeX();
					double x = origX - ortX;
					if (left < x)
						left = x;
					x = origX + ortX;
					if (right > x)
						right = x;
				}

				// Converts to pixels using half the window width for both axes, because y units
				// are half-widths; y flips since pixel rows grow downward. Example: an 800x600
				// window with top 0.75 gives pixelTop = floor(300 - 300 + 0.5) = 0.
				final double hw = 0.5 * view.windowWidth();
				final double hh = 0.5 * view.windowHeight();
				pixelLeft = (int)Math.floor(hw + left * hw + 0.5);
				pixelTop = (int)Math.floor(hh - top * hw + 0.5);
				pixelRight = (int)Math.ceil(hw + right * hw - 0.5);
				pixelBottom = (int)Math.ceil(hh - bottom * hw - 0.5);
				// Clamping to the parent's pixel bounds keeps a child inside its parent even after
				// rounding.
				if (pixelLeft < parent.pixelLeft)
					pixelLeft = parent.pixelLeft;
				if (pixelTop < parent.pixelTop)
					pixelTop = parent.pixelTop;
				if (pixelRight > parent.pixelRight)
					pixelRight = parent.pixelRight;
				if (pixelBottom > parent.pixelBottom)
					pixelBottom = parent.pixelBottom;
			} else {
				// The root covers the whole window with identity origin, axes and scale. Example:
				// 800x600 gives top 0.75 and bottom -0.75.
				double aspectRatioI = view.windowHeight() / (double)view.windowWidth();

				left = -1;
				top = aspectRatioI;
				right = 1;
				bottom = -aspectRatioI;
				origY = origX = 0;
				ortY = ortX = 1;
				scaleY = scaleX = 1;

				pixelLeft = pixelTop = 0;
				pixelRight = view.windowWidth();
				pixelBottom = view.windowHeight();
			}
		}
	}

	private boolean m_offScreen = false;
	private int m_offScreenWidth = 0;
	private int m_offScreenHeight = 0;
	private Container m_container;
	private int m_renderingStyle = 0;
	private Viewport m_viewport;
	private Appearance m_defaultAppearance;

	protected View(Appearance defApp) {
		m_defaultAppearance = defApp;
	}

	public void initialize(Container container) {
		m_container = container;
	}

	public boolean enableOffScreen(int width, int height) {
		m_offScreen = true;
		m_offScreenWidth = width;
		m_offScreenHeight = height;
		return true;
	}

	public void disableOffScreen() {
		m_offScreen = false;
	}

	public final boolean isOffScreen() {
		return m_offScreen;
	}

	public final Container container() {
		return m_container;
	}

	public void setRenderingStyle(int value) {
		m_renderingStyle = value;
	}

	public final int renderingStyle() {
		return m_renderingStyle;
	}

	protected abstract void setMinMaxZ(double minZ, double maxZ);

	protected abstract void clearViewPort(boolean depth, boolean color, float[] backgroundColor);

	protected abstract void viewPortChanged();

	protected abstract void setZBufferMode(boolean reading, boolean writing, boolean testing);

	public final Appearance defaultAppearance() {
		return m_defaultAppearance;
	}

	/**
	 * An empty clipped pixel area leaves the current viewport unchanged and returns false, so
	 * callers must call popLayer only after a true result. The camera's near and far distances
	 * override the frustum only when they are positive.
	 */
	final boolean pushLayer(Layer layer) {
		Viewport vp = new Viewport(m_viewport, layer, this);

		if (vp.pixelLeft < vp.pixelRight && vp.pixelTop < vp.pixelBottom) {
			m_viewport = vp;
			viewPortChanged();

			Camera camera = (Camera)layer.camera();
			camera.initFrustum(m_viewport, this);
			double z = camera.minZ();
			if (z > 0) {
				m_viewport.setMinZ(z);
			}
			z = camera.maxZ();
			if (z > 0) {
				m_viewport.setMaxZ(z);
			}

			return true;
		}

		return false;
	}

	final void popLayer() {
		m_viewport = m_viewport.parent;
	}

	public boolean startFrame() {
		m_viewport = null;
		return true;
	}

	public void finishFrame() {
	}

	public final Frustum frustum() {
		return m_viewport;
	}

	public final Layer layer() {
		return m_viewport.layer;
	}

	public final boolean isRootLayer() {
		return m_viewport.parent == null;
	}

	public final double left() {
		return m_viewport.left;
	}

	public final double top() {
		return m_viewport.top;
	}

	public final double right() {
		return m_viewport.right;
	}

	public final double bottom() {
		return m_viewport.bottom;
	}

	public final double width() {
		return m_viewport.right - m_viewport.left;
	}

	public final double height() {
		return m_viewport.top - m_viewport.bottom;
	}

	public final double aspectRatio() {
		return width() / height();
	}

	public final double aspectRatioI() {
		return height() / width();
	}

	public final double origX() {
		return m_viewport.origX;
	}

	public final double origY() {
		return m_viewport.origY;
	}

	public final double ortX() {
		return m_viewport.ortX;
	}

	public final double ortY() {
		return m_viewport.ortY;
	}

	public final double scaleX() {
		return m_viewport.scaleX;
	}

	public final double scaleY() {
		return m_viewport.scaleY;
	}

	public final int pixelLeft() {
		return m_viewport.pixelLeft;
	}

	public final int pixelTop() {
		return m_viewport.pixelTop;
	}

	public final int pixelRight() {
		return m_viewport.pixelRight;
	}

	public final int pixelBottom() {
		return m_viewport.pixelBottom;
	}

	public final int pixelWidth() {
		return m_viewport.pixelRight - m_viewport.pixelLeft;
	}

	public final int pixelHeight() {
		return m_viewport.pixelBottom - m_viewport.pixelTop;
	}

	public final int windowWidth() {
		return m_offScreen ? m_offScreenWidth : m_container.getWidth();
	}

	public final int windowHeight() {
		return m_offScreen ? m_offScreenHeight : m_container.getHeight();
	}

	boolean reject(ClipInfo clipInfo) {
		return m_viewport.reject(clipInfo);
	}

	final double focus(double viewTan) {
		final Layer l = layer();
		final double w = l.sizeX() >= 0 ? l.sizeX() : width();
		final double h = l.sizeY() >= 0 ? l.sizeY() : height();
		return 0.5 * Math.min(w, h) * viewTan;
	}

	final void initFrustum(Camera camera) {
		camera.initFrustum(m_viewport, this);
	}
}
