package com.milaren.core.event;

/**
 * Receives the pick events of a configuration.
 */
public interface PickEventListener {

	public void pickevent(PickEvent event);
}
