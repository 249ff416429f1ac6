package com.milaren.visual;

import com.milaren.core.proto.Feature;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Puts model features (colours) on the node of a handle.
 */
public class FeatureEffectSetter {

	private static final Logger logger = LoggerFactory.getLogger(FeatureEffectSetter.class);

	private final VisualHandle handle;

	public FeatureEffectSetter(VisualHandle handle) {
		this.handle = handle;
	}

	public void setFeature(Feature feature) {
		VisualNode node = handle.getNode();
		if (node == null) {
			logger.error("No node on handle {}", handle);
			return;
		}
		if (!feature.hasColor()) {
			// features hold only a colour: one without (a select item's missing off colour) leaves
			// the node as it is
			logger.debug("Feature {} has no colour for handle {}", feature.getID(), handle);
			return;
		}
		VisualFeature visualFeature = handle.getController().getVisualFeature(feature, handle.getFieldName(),
				handle.getID());
		node.setFeature(visualFeature);
	}
}
