package com.milaren.util.debug;

/**
 * Receives the log messages that the DebugController dispatches.
 */
public interface DebugListener
{
	void onDispatchMessage(DebugEvent event);
}
