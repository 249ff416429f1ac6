package com.syrofen.cortonaj3d.core.behaviours;

import com.syrofen.cortonaj3d.renderer.api.RobTexture;

/**
 * This interface implemented by the nodes who
 * has texture
 * */
public interface Textural {

	/**
	 * Renderer-side texture object of this node.
	 */
	public RobTexture getRobThing();
	
	/**
	 * Size of the image as loaded, before any scaling for the renderer.
	 */
	public int getLastModified();
	public int getOriginalWidth();
	public int getOriginalHeight();

}
