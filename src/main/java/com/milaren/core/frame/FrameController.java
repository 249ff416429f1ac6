package com.milaren.core.frame;

import com.milaren.util.Selectable;

import java.util.Collections;
import java.util.List;

/**
 * Base of the controllers that give a component a frame (a rack, a line, a tube, a subsystem):
 * the component keeps them by id and finishes them when it is removed.
 */
public abstract class FrameController implements Selectable {

	/** The kind of frame, matching the type of its {@link FrameControllerData}. */
	public abstract FrameControllerData.FrameControllerType getFrameType();

	/** Brings the frame up to date with its component. */
	public abstract void updateFrameComponent();

	/** Releases the frame when its component is finished. */
	public abstract boolean finish();

	/** Raw debug text of the frame. */
	public String getNativeSaveInfo() {
		return toString();
	}

	/** Format string for {@link #getDebugStateInfo()}. */
	public String getDebugStateFormatString() {
		return "";
	}

	/** Debug rows of the frame, one list of cells a row. */
	public List<List<String>> getDebugStateInfo() {
		return Collections.emptyList();
	}
}
