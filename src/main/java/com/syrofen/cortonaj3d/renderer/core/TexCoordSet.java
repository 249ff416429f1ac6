/*
 * Exposes the attribute storage inherited from AttributeSet under texture-coordinate names,
 * passing each call straight to setAttributes, attributes or count.
 */
package com.syrofen.cortonaj3d.renderer.core;

import com.syrofen.cortonaj3d.renderer.api.RobTexCoordSet;

public class TexCoordSet extends AttributeSet<Geometry> implements RobTexCoordSet {
	protected TexCoordSet() {
	}

	public void setTexCoords(float[] value, int dim) {
		setAttributes(value, dim);
	}

	public final float[] texCoords() {
		return attributes();
	}

	public final int texCoordCount() {
		return count();
	}
}
