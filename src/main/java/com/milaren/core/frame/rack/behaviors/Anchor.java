package com.milaren.core.frame.rack.behaviors;

/**
 * An edge of the rack that an element can be anchored to.
 */
public enum Anchor {
	TOP, BOTTOM, LEFT, RIGHT
}
