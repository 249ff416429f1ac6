package com.milaren.visual.component;

import com.milaren.visual.VisualHandle;

/**
 * The visual of a component, reached through its handles.
 */
public interface VisualSource {

	/**
	 * @param id the handle id; "a.b" names the sub-handle b of handle a
	 * @param required whether a missing handle is an error of the model
	 * @return the handle, or null when it is not found
	 */
	VisualHandle getHandle(String id, boolean required);

	/**
	 * @return the handle of the node that places the whole visual
	 */
	VisualHandle getRootHandle();
}
