package com.milaren.visual;

/**
 * Told the new value, as text, when a visual field changes.
 */
public interface VisualChangeListener {

	void valuechanged(String value);
}
