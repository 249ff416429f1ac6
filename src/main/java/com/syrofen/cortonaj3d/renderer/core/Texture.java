package com.syrofen.cortonaj3d.renderer.core;

/**
 * Reports properties of the texture image that affect how it is blended.
 */
public interface Texture {
	/**
	 * @retval true if the image contains alpha component.
	 */
	boolean hasAlpha();
	/**
	 * @retval true if the image is monochrome (black and white).
	 */
	boolean isIntensity();
}
