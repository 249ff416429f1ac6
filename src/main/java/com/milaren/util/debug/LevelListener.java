package com.milaren.util.debug;

import ch.qos.logback.classic.Level;

/**
 * Told by the DebugController each time the debug level changes.
 */
public interface LevelListener
{
	void onLevelChanged(Level logLevel);
}
