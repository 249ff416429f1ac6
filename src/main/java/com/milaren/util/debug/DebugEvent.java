/*
 * Holds the level, logger name and formatted text of one log event as the controller passes it on;
 * isError decides which events the controller counts.
 */
package com.milaren.util.debug;

import ch.qos.logback.classic.Level;

/**
 * One log message as the DebugController hands it to its listeners.
 */
public class DebugEvent
{
	private final Level level;
	private final String loggerName;
	private final String message;

	public DebugEvent(Level level, String loggerName, String message)
	{
		this.level = level;
		this.loggerName = loggerName;
		this.message = message;
	}

	public boolean isError()
	{
		// Levels compare by number, so ERROR counts and everything below does not.
		return level.isGreaterOrEqual(Level.ERROR);
	}

	public Level getLevel()
	{
		return level;
	}

	public String getLoggerName()
	{
		return loggerName;
	}

	public String getMessage()
	{
		return message;
	}

	@Override
	public String toString()
	{
		return level + " " + loggerName + " - " + message;
	}
}
