/*
 * Base of grouping nodes: addChild and removeChild drop a null child, or one without an underlying
 * node, before handing it to the subclass. getChild(int[]) follows a path of child numbers, one
 * level per index, through nested grouping nodes, and it returns null when a number is out of
 * range or a node on the path has no children.
 */
package com.milaren.visual;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the grouping nodes: adds and removes children through the viewer and walks child paths.
 */
public abstract class AbstractGroupingNode implements GroupingNode {

	private static final Logger logger = LoggerFactory.getLogger(AbstractGroupingNode.class);

	protected final VisualNodeType type;

	protected AbstractGroupingNode(VisualNodeType type) {
		this.type = type;
	}

	protected abstract void addVisualChild(VisualNode child);

	protected abstract void removeVisualChild(VisualNode child);

	/**
	 * @return a new wrapper of the child with the given number
	 */
	public abstract VisualNode getChild(int nr);

	@Override
	public void addChild(VisualNode child) {
		if (child == null || child.getNode() == null) {
			logger.error("Ignoring an empty child on {}", nodeInfo());
			return;
		}
		addVisualChild(child);
	}

	@Override
	public void removeChild(VisualNode child) {
		if (child == null || child.getNode() == null) {
			return;
		}
		removeVisualChild(child);
	}

	@Override
	public VisualNode getChild(int[] indices) throws Exception {
		if (indices.length == 0) {
			return this;
		}
		int count = numberOfChildren();
		if (indices[0] < 0 || indices[0] >= count) {
			logger.error("Invalid child number. Node={}, #children={}, path={}", nodeInfo(), count,
					Arrays.toString(indices));
			return null;
		}
		VisualNode child = getChild(indices[0]);
		if (indices.length == 1) {
			return child;
		}
		if (!(child instanceof GroupingNode)) {
			logger.error("Child {} of {} has no children, path={}", indices[0], nodeInfo(), Arrays.toString(indices));
			return null;
		}
		// The child resolves the rest of the path, so the path {2, 0} takes child 2 here and then
		// that child's child 0.
		VisualNode result = ((GroupingNode) child).getChild(Arrays.copyOfRange(indices, 1, indices.length));
		// The intermediate wrapper made by getChild(int) is released unless it is itself the
		// result, as the caller receives only the final node.
		if (result != child) {
			child.release();
		}
		return result;
	}
}
