package com.milaren.core.state.measurement;

/**
 * The role path from the selected component down to the part that holds the point; "me" is the
 * selected component itself.
 */
public class PathElement extends MeasurementElement {

	/** The path of the selected component itself. */
	public static final String ME = "me";

	public PathElement(String path) {
		super(path);
	}

	public boolean isMe() {
		return ME.equals(getId());
	}
}
