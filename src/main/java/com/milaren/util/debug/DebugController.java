/*
 * Keeps one shared controller that hooks its own appender onto the logback root logger, so each
 * event reaching the root is counted when it is an error and handed to every registered
 * DebugListener. The debug level is the root logger's level. Changing it, or loading a new log
 * configuration, tells the LevelListeners the root's effective level. Loading a configuration
 * resets the logger context, which removes the appender, so it is attached again after each load.
 */
package com.milaren.util.debug;

import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.AppenderBase;
import ch.qos.logback.core.joran.spi.JoranException;

/**
 * Holds the debug settings of the program: the markers the log calls are tagged with, the debug
 * level (the level of the root logger), the log configuration, and the count of errors logged
 * since the last reset. Every log message is handed to the registered DebugListeners.
 */
public class DebugController
{
	private static final Logger logger = LoggerFactory.getLogger(DebugController.class);

	public static final Marker MARK = MarkerFactory.getMarker("MARK");
	public static final Marker DEV = MarkerFactory.getMarker("DEV");
	public static final Marker TEST = MarkerFactory.getMarker("TEST");
	public static final Marker MODEL = MarkerFactory.getMarker("MODEL");
	public static final Marker NOTE = MarkerFactory.getMarker("NOTE");
	public static final Marker INFOOLD = MarkerFactory.getMarker("INFOOLD");
	public static final Marker DEPRECATED = MarkerFactory.getMarker("DEPRECATED");
	public static final Marker PROTOTYPE = MarkerFactory.getMarker("PROTOTYPE");
	public static final Marker SUBIN = MarkerFactory.getMarker("SUBIN");
	public static final Marker SUBOUT = MarkerFactory.getMarker("SUBOUT");
	public static final Marker KEYIN = MarkerFactory.getMarker("KEYIN");
	public static final Marker KEYOUT = MarkerFactory.getMarker("KEYOUT");

	/**
	 * The debug levels, from the most to the least verbose.
	 */
	public enum Level
	{
		ALL(ch.qos.logback.classic.Level.ALL),
		TRACE(ch.qos.logback.classic.Level.TRACE),
		DEBUG(ch.qos.logback.classic.Level.DEBUG),
		INFO(ch.qos.logback.classic.Level.INFO),
		WARN(ch.qos.logback.classic.Level.WARN),
		ERROR(ch.qos.logback.classic.Level.ERROR),
		OFF(ch.qos.logback.classic.Level.OFF);

		private final ch.qos.logback.classic.Level logbackLevel;

		Level(ch.qos.logback.classic.Level logbackLevel)
		{
			this.logbackLevel = logbackLevel;
		}

		public ch.qos.logback.classic.Level getLogbackLevel()
		{
			return logbackLevel;
		}

		/**
		 * Maps a logback level back to the enum; any level with no match gives INFO.
		 */
		static Level of(ch.qos.logback.classic.Level l)
		{
			for (Level level : values())
				if (level.logbackLevel.equals(l))
					return level;
			return INFO;
		}
	}

	private static DebugController instance;

	private final List<DebugListener> debugListeners = new CopyOnWriteArrayList<>();
	private final List<LevelListener> levelListeners = new CopyOnWriteArrayList<>();
	private final AtomicInteger errorCounter = new AtomicInteger();
	private final DispatchAppender appender = new DispatchAppender();

	/**
	 * Synchronized so that concurrent first calls create only one controller, and so only one
	 * appender is attached.
	 */
	public static synchronized DebugController getInstance()
	{
		if (instance == null)
			instance = new DebugController();
		return instance;
	}

	private DebugController()
	{
		attachAppender();
	}

	private LoggerContext context()
	{
		// The cast holds only when slf4j is bound to logback; otherwise it throws
		// ClassCastException.
		return (LoggerContext) LoggerFactory.getILoggerFactory();
	}

	private ch.qos.logback.classic.Logger rootLogger()
	{
		return context().getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME);
	}

	/**
	 * The appender that counts the errors and dispatches the messages; a new log configuration
	 * resets the context, so it is attached again after each one.
	 */
	private void attachAppender()
	{
		// Stopping and starting again leaves the appender running after a context reset has
		// stopped it.
		appender.stop();
		appender.setContext(context());
		appender.setName("debugcontroller");
		appender.start();
		ch.qos.logback.classic.Logger root = rootLogger();
		// Detaching before adding leaves at most one copy of the appender on the root, so no event
		// is counted or dispatched twice.
		root.detachAppender(appender);
		root.addAppender(appender);
	}

	public void setLogConfiguration(URL url)
	{
		JoranConfigurator configurator = new JoranConfigurator();
		configurator.setContext(context());
		// The reset clears the old appenders and levels before the new configuration is read; if
		// reading fails, the error is logged and the appender and level listeners are still
		// restored below.
		context().reset();
		try {
			configurator.doConfigure(url);
		} catch (JoranException e) {
			logger.error("Could not read the log configuration {}", url, e);
		}
		attachAppender();
		fireLevelChanged();
	}

	public void setLogConfiguration(String file)
	{
		JoranConfigurator configurator = new JoranConfigurator();
		configurator.setContext(context());
		context().reset();
		try {
			configurator.doConfigure(file);
		} catch (JoranException e) {
			logger.error("Could not read the log configuration {}", file, e);
		}
		attachAppender();
		fireLevelChanged();
	}

	public Level getDebugLevel()
	{
		return Level.of(rootLogger().getLevel());
	}

	public void setDebugLevel(Level level)
	{
		rootLogger().setLevel(level.getLogbackLevel());
		fireLevelChanged();
	}

	/**
	 * Takes a level by its name (trace, debug, info...); an unknown name leaves the level as it is.
	 */
	public void setDebugLevel(String level)
	{
		// Matching ignores case and surrounding spaces, so " Debug " selects DEBUG; a null name
		// throws NullPointerException at trim.
		for (Level l : Level.values()) {
			if (l.name().equalsIgnoreCase(level.trim())) {
				setDebugLevel(l);
				return;
			}
		}
		logger.warn("Unknown debug level '{}', keeping {}", level, getDebugLevel());
	}

	private void fireLevelChanged()
	{
		// Listeners get the root's effective level as a logback level, not as the enum.
		ch.qos.logback.classic.Level level = rootLogger().getEffectiveLevel();
		for (LevelListener l : levelListeners)
			l.onLevelChanged(level);
	}

	public void addLevelListener(LevelListener listener)
	{
		levelListeners.add(listener);
	}

	public void addDebugListener(DebugListener listener)
	{
		debugListeners.add(listener);
	}

	/**
	 * Counts the ERROR events the appender has seen since construction or the last resetErrors;
	 * events filtered out below the root's level never reach it.
	 */
	public int getErrorCounter()
	{
		return errorCounter.get();
	}

	public void resetErrors()
	{
		errorCounter.set(0);
	}

	private class DispatchAppender extends AppenderBase<ILoggingEvent>
	{
		@Override
		protected void append(ILoggingEvent event)
		{
			// The message is formatted with its arguments here, so listeners get finished text;
			// the event's marker and throwable are not passed on.
			DebugEvent de = new DebugEvent(event.getLevel(), event.getLoggerName(),
					event.getFormattedMessage());
			// Each ERROR event that reaches the root logger adds one to the count.
			if (de.isError())
				errorCounter.incrementAndGet();
			for (DebugListener l : debugListeners)
				l.onDispatchMessage(de);
		}
	}
}
