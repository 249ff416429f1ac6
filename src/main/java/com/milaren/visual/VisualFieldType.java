package com.milaren.visual;

/**
 * The type of a visual field, as a viewer names it.
 */
public interface VisualFieldType {
}
