package com.milaren.visual;

import com.milaren.core.system.RuntimeEnvironment;
import com.milaren.core.system.io.ResourceLocator;

/**
 * What a viewer reads from the model it shows: the world file, the model's files and the
 * program's settings.
 */
public interface VisualReader {

	RuntimeEnvironment getRuntimeEnvironment();

	ResourceLocator getResourceLocator();

	/**
	 * @return the path of the world file the model names
	 */
	String getPathToVisualWorld();

	/**
	 * @return the path of a model file, relative to the model
	 */
	String getRelativePath(String file);

	/**
	 * Copies an image of the model to a local file.
	 * 
	 * @return a VRML ImageTexture node reading the local copy
	 */
	String imageTextureLocalCopy(String path);
}
