/*
 * Records an image's size and format without keeping any pixel data.
 */
package com.syrofen.cortonaj3d.renderer.dummy;

import com.syrofen.cortonaj3d.renderer.api.RobImage;

import java.nio.Buffer;
import java.nio.ShortBuffer;

class DummyImage implements RobImage {

	/**
	 * The bitmap and palette buffers are not stored, so only width, height and format can be read
	 * back afterwards.
	 */
	@Override
	public void initialize(int width, int height, int format,
		Buffer bitmap, ShortBuffer palette) {
		width_ = width;
		height_ = height;
		format_ = format;
	}

	@Override
	public int width() {
		return width_;
	}

	@Override
	public int height() {
		return height_;
	}

	@Override
	public int format() {
		return format_;
	}

	private int width_;
	private int height_;
	private int format_;
}
