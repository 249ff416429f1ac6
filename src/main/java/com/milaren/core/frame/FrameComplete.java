package com.milaren.core.frame;

import com.milaren.core.api.BaseComponent;

/**
 * A completer that can complete one frame component (a rack), started by the frame's
 * controller when one of its trigger variables changes.
 */
public interface FrameComplete {

	/** Completes the given frame component. */
	boolean doComplete(BaseComponent frame);
}
