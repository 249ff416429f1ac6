/*
 * Loads images by resource name through the locator and keeps each decoded image in a concurrent
 * map, so later calls for the same name return the stored object. Failures are logged and give
 * null without being stored, so a later call for that name tries to load it again.
 */
package com.milaren.core.system.io;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An ImageCache that reads the images found by a ResourceLocator into BufferedImages.
 */
public class BufferedImageCache implements ImageCache {

	private static final Logger logger = LoggerFactory.getLogger(BufferedImageCache.class.getName());

	private final ResourceLocator locator;
	private final Map<String, BufferedImage> images = new ConcurrentHashMap<>();

	public BufferedImageCache(ResourceLocator locator) {
		this.locator = locator;
	}

	@Override
	public Image getImage(String name) {
		if (name == null)
			return null;
		BufferedImage image = images.get(name);
		if (image != null)
			return image;
		URL url = locator.getResource(name);
		if (url == null) {
			logger.warn("image not found: {}", name);
			return null;
		}
		try {
			image = ImageIO.read(url);
		} catch (IOException e) {
			logger.error("could not read image {}", url, e);
			return null;
		}
		// ImageIO.read returns null rather than throwing when no installed reader knows the
		// format.
		if (image == null) {
			logger.error("not a readable image format: {}", url);
			return null;
		}
		images.put(name, image);
		return image;
	}

	@Override
	public ImageIcon getImageIcon(String name) {
		Image image = getImage(name);
		// A new icon wraps the cached image on every call; only the image itself is shared.
		return image == null ? null : new ImageIcon(image);
	}
}
