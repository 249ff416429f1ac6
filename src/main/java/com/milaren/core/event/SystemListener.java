package com.milaren.core.event;

/**
 * Receives the system events of the manager.
 */
public interface SystemListener {

	public void eventFired(SystemEvent e);
}
