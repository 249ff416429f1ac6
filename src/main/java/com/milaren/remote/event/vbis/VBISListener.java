package com.milaren.remote.event.vbis;

/**
 * Receives the events that the VBIS client fires while it talks to the gateway.
 */
public interface VBISListener {

	/**
	 * @param type the event type, one of the VBIS ids of DFGUI (15 to 26)
	 * @param event the message and status of the event
	 */
	void eventFired(int type, VBISEvent event);
}
