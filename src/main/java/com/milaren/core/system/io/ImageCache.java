package com.milaren.core.system.io;

import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * Loads images by resource name and keeps them for the next call.
 */
public interface ImageCache {

	/**
	 * @return the image, or null if it cannot be loaded
	 */
	public Image getImage(String name);

	/**
	 * @return the image as an icon, or null if it cannot be loaded
	 */
	public ImageIcon getImageIcon(String name);
}
