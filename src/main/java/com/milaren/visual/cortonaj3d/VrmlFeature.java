/*
 * Wraps a single visual node as a feature; getNode returns the node given to the constructor.
 */
package com.milaren.visual.cortonaj3d;

import com.milaren.visual.VisualFeature;
import com.milaren.visual.VisualNode;

public class VrmlFeature implements VisualFeature {

	private final VisualNode node;

	public VrmlFeature(VisualNode node) {
		super();
		this.node = node;
	}

	@Override
	public VisualNode getNode() {
		return node;
	}

}
