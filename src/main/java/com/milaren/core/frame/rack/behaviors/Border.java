package com.milaren.core.frame.rack.behaviors;

/**
 * A side of a rack element, where its neighbours are.
 */
public enum Border {
	ABOVE, BELOW, LEFT, RIGHT
}
