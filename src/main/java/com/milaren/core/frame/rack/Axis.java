package com.milaren.core.frame.rack;

/**
 * The two axes of a rack: X runs along the columns, Y along the rows.
 */
public enum Axis {
	X, Y
}
