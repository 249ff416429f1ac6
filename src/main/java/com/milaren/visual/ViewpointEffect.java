/*
 * Wraps one handle and, when asked, binds its node so the view moves to that viewpoint.
 */
package com.milaren.visual;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Moves the view to the viewpoint node of a handle.
 */
public class ViewpointEffect {

	private static final Logger logger = LoggerFactory.getLogger(ViewpointEffect.class);

	private final VisualHandle handle;

	public ViewpointEffect(VisualHandle handle) {
		this.handle = handle;
	}

	public void setViewpoint() {
		// The instanceof test also fails for a null node, so a handle without a node is only
		// logged.
		if (!(handle.getNode() instanceof ViewpointNode)) {
			logger.error("Handle {} is not a viewpoint", handle);
			return;
		}
		((ViewpointNode) handle.getNode()).setBind(true);
	}
}
