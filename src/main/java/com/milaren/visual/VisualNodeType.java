package com.milaren.visual;

/**
 * The kind of a visual node, as a viewer names it.
 */
public interface VisualNodeType {

	boolean isLight();

	boolean isSensor();

	boolean hasChildren();

	/**
	 * @return the name of the field holding the children; only for types that have children
	 */
	String childName();
}
