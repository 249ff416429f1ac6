package com.milaren.visual;

/**
 * Moved by a drag sensor; values are relative to where the drag started.
 */
public interface Dragable {

	void translation(float[] translation);

	void rotation(float[] rotation);
}
