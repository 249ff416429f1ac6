package com.milaren.visual;

/**
 * Told when a viewpoint is bound or unbound.
 */
public interface ViewpointListener {

	void setBound(boolean isBound, double timestamp, Object userValue);
}
