package com.milaren.visual;

import com.milaren.util.debug.DebugController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the nodes standing for style sheets and their rules; they have no children and no
 * default field.
 */
public abstract class StyleNode implements VisualNode {

	private static final Logger logger = LoggerFactory.getLogger(StyleNode.class);

	@Override
	public void release() {
	}

	@Override
	public VisualField getField(String fieldName, String fieldType) {
		logger.error(DebugController.DEV, "Field '{}' not supported on {}", fieldName, this);
		return null;
	}

	@Override
	public void setField(VisualNode value) {
		logger.error(DebugController.DEV, "Unsupported functionality on {}", this);
	}

	@Override
	public void setFeature(VisualFeature feature) {
		logger.error(DebugController.DEV, "Unsupported functionality on {}", this);
	}
}
