package com.milaren.visual;

/**
 * A node of the viewer's scene, wrapping the viewer's own node object.
 */
public interface VisualNode {

	/**
	 * @return the viewer's own node object
	 */
	Object getNode();

	/**
	 * Releases what the wrapper holds; the node itself stays in the scene.
	 */
	void release();

	/**
	 * @return the named field of this node, or null when the node has no fields
	 */
	VisualField getField(String fieldName, String fieldType);

	/**
	 * Sets the node's default field to the given node (e.g. the appearance of a shape).
	 */
	void setField(VisualNode value);

	String nodeInfo();

	void setFeature(VisualFeature feature);
}
