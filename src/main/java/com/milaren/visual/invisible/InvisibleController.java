package com.milaren.visual.invisible;

import com.milaren.core.proto.Feature;
import com.milaren.visual.AbstractVisualController;
import com.milaren.visual.VisualFeature;
import com.milaren.visual.VisualNode;
import com.milaren.visual.VisualNodeFactory;

import java.awt.image.RenderedImage;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller of the invisible viewer: keeps a scene of invisible nodes. The world's named nodes
 * are made on first use, as are the named nodes below a node, so every handle of the model is
 * found.
 */
public class InvisibleController extends AbstractVisualController {

	private static final Logger logger = LoggerFactory.getLogger(InvisibleController.class);

	private final InvisibleNodeFactory nodeFactory = new InvisibleNodeFactory();
	private final Map<String, InvisibleNode> namedNodes = new HashMap<String, InvisibleNode>();

	@Override
	protected void connect() {
		logger.debug("Running without a view");
	}

	@Override
	public VisualNodeFactory getNodeFactory() {
		return nodeFactory;
	}

	@Override
	public synchronized VisualNode getNamedNode(String name) {
		InvisibleNode node = namedNodes.get(name);
		if (node == null) {
			node = new InvisibleNode(name);
			namedNodes.put(name, node);
		}
		return node;
	}

	@Override
	public VisualNode findNamedSubNode(String name, VisualNode node) {
		if (node instanceof InvisibleNode) {
			return ((InvisibleNode) node).findNamed(name);
		}
		return getNamedNode(name);
	}

	@Override
	public VisualNode getNodeFromFile(String filename, int part) {
		return new InvisibleNode(filename + (part < 0 ? "" : "#" + part));
	}

	@Override
	public VisualNode createNode(String source, int part, String owner) {
		return new InvisibleNode(owner);
	}

	@Override
	public VisualNode createNode0(String source, String owner) {
		return new InvisibleNode(owner);
	}

	@Override
	public VisualFeature getVisualFeature(Feature feature, String fieldName, String owner) {
		return new VisualFeature() {
			@Override
			public VisualNode getNode() {
				return null;
			}
		};
	}

	@Override
	public void disableUpdates() {
	}

	@Override
	public void enableUpdates() {
	}

	/**
	 * @return null: there is no view to take a picture of
	 */
	@Override
	public RenderedImage screenshot(int width, int height) {
		logger.warn("No screenshot without a view");
		return null;
	}

	@Override
	public void cleanUp() {
		super.cleanUp();
		namedNodes.clear();
	}
}
