package com.milaren.core.api;

/**
 * Lets the viewers ask for the configuration's current viewpoint again, e.g. after a resize.
 */
public interface ViewpointController {

	/**
	 * Sets the current viewpoint on the viewer again.
	 */
	public void thisViewpoint();
}
