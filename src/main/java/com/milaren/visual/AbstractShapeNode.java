package com.milaren.visual;

/**
 * Base of the shape nodes, holding the node's kind.
 */
public abstract class AbstractShapeNode implements ShapeNode {

	protected final VisualNodeType type;

	protected AbstractShapeNode(VisualNodeType type) {
		this.type = type;
	}
}
