package com.milaren.core.geometry;

import com.milaren.visual.VisualHandle;

/**
 * A part of a component that moves as one (a geometric unit): its handle in the visual and its id
 * with the motion manager.
 */
public class Transform {

	private final String id;
	private final VisualHandle handle;
	private final String mmCompID;
	private final boolean root;

	/**
	 * @param mmCompID
	 *            the id the motion manager knows the unit by
	 * @param root
	 *            true for the unit the others of the component hang on
	 */
	public Transform(String id, VisualHandle handle, String mmCompID, boolean root) {
		this.id = id;
		this.handle = handle;
		this.mmCompID = mmCompID;
		this.root = root;
	}

	public String getID() {
		return id;
	}

	public VisualHandle getHandle() {
		return handle;
	}

	public String getMMCompID() {
		return mmCompID;
	}

	public boolean isRoot() {
		return root;
	}

	@Override
	public String toString() {
		return "Transform(" + mmCompID + ")";
	}
}
