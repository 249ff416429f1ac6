package com.milaren.visual;

/**
 * A node holding child nodes.
 */
public interface GroupingNode extends VisualNode {

	void addChild(VisualNode child);

	void removeChild(VisualNode child);

	/**
	 * @param indices child numbers from this node downwards; an empty list gives this node
	 * @return the node at the end of the path, or null when a number is out of range
	 */
	VisualNode getChild(int[] indices) throws Exception;

	int numberOfChildren();
}
