package com.milaren.visual;

/**
 * A model feature (e.g. a colour) made ready for one viewer.
 */
public interface VisualFeature {

	/**
	 * @return the node holding the feature, or null when the viewer applies it without a node
	 */
	VisualNode getNode();
}
