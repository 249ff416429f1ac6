package com.milaren.visual;

/**
 * A named place in a component's visual: a node, or a field of a node, that the model reaches by
 * its handle id.
 */
public class VisualHandle {

	private final VisualController controller;
	private final VisualNode node;
	private final String id;
	private final String fieldName;

	public VisualHandle(VisualController controller, VisualNode node, String id) {
		this(controller, node, id, null);
	}

	/**
	 * @param fieldName the field of the node the handle stands for; null for the node itself
	 */
	public VisualHandle(VisualController controller, VisualNode node, String id, String fieldName) {
		this.controller = controller;
		this.node = node;
		this.id = id;
		this.fieldName = fieldName;
	}

	public VisualNode getNode() {
		return node;
	}

	public String getID() {
		return id;
	}

	public VisualController getController() {
		return controller;
	}

	/**
	 * @return true when the handle stands for a field of its node
	 */
	public boolean isField() {
		return fieldName != null;
	}

	public String getFieldName() {
		return fieldName;
	}

	@Override
	public String toString() {
		return id + (fieldName == null ? "" : "/" + fieldName) + " (" + (node == null ? "no node" : node.nodeInfo()) + ")";
	}
}
