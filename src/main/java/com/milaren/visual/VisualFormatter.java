package com.milaren.visual;

import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * Writes the scene of a 2D viewer out as text and measures parts of it.
 */
public interface VisualFormatter {

	/**
	 * @return the whole scene as a document
	 */
	String getScene();

	/**
	 * @return the scene as the view shows it now
	 */
	String getCurrentView();

	/**
	 * @return the bounds of the included nodes without the excluded ones
	 */
	Object getBB(List<VisualHandle> include, List<VisualHandle> exclude);

	/**
	 * @return the bounds of the named drawing space in the template
	 */
	Rectangle2D getElementBB(String template, String drawingSpace);
}
