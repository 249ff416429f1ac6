package com.milaren.visual;

/**
 * A node drawing geometry, or a part of one (appearance, texture, text).
 */
public interface ShapeNode extends VisualNode {

	void setAppearance(ShapeNode app);

	ShapeNode getAppearance();

	void setGeometry(ShapeNode geometry);

	void setTexture(ShapeNode texture);

	void setText(String text);
}
