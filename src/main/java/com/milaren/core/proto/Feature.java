package com.milaren.core.proto;

import java.awt.Color;

/**
 * A feature of the model, e.g. a colour a visual can be given.
 */
public class Feature extends Proto {

	private Color color;

	/**
	 * A feature with no id and no colour.
	 */
	public Feature() {
		super(TYPE_FEATURE);
	}

	public Feature(ProtoId protoId, Color color) {
		super(protoId, TYPE_FEATURE);
		this.color = color;
	}

	public boolean hasColor() {
		return color != null;
	}

	public Color getColor() {
		return color;
	}
}
