/*
 * Points MainForm at the folder holding the laptop model through a system property, and captures
 * MainForm's logger with a ListAppender. It then runs loadModel and checks for the expected lines
 * among the formatted log messages.
 */
package com.milaren.configit.mydebugger;

import static org.junit.jupiter.api.Assertions.assertTrue;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

/**
 * The debugger loads the example model (sample/laptop.vtz, through the runtime wrappers and the NBridge stand-in)
 * from the folder its setting names, and writes out its variables with their legal values.
 */
class MainFormTest {

	/**
	 * Cast to the logback Logger, because the SLF4J interface cannot attach appenders.
	 */
	private final Logger logger = (Logger) LoggerFactory.getLogger(MainForm.class);
	private final ListAppender<ILoggingEvent> log = new ListAppender<ILoggingEvent>();

	@AfterEach
	void restore() {
		// Detaching and clearing the property keep later tests from seeing this setup.
		logger.detachAppender(log);
		System.clearProperty(MainForm.EXAMPLE_SETTING);
	}

	@Test
	void loadsTheModelAndShowsItsVariables() throws Exception {
		File model = new File(getClass().getResource("/sample/laptop.vtz").toURI());
		// The setting takes the model's folder, ending in a separator, not the file itself.
		System.setProperty(MainForm.EXAMPLE_SETTING, model.getParent() + File.separator);
		// A ListAppender that has not been started drops the events it gets, so it is started
		// before being attached.
		log.start();
		logger.addAppender(log);

		new MainForm().loadModel();

		List<String> lines = new ArrayList<String>();
		for (ILoggingEvent event : log.list)
			lines.add(event.getFormattedMessage());
		assertTrue(lines.contains("mark 3 : laptop"), lines.toString());
		assertTrue(lines.contains("Var: CPU(String) ***"), lines.toString());
		assertTrue(lines.contains("     legals : (i5 : Assignable,i7 : Assignable,i9 : Assignable)"), lines.toString());
		assertTrue(lines.contains("Var: Screen(String) ***"), lines.toString());
		assertTrue(lines.contains("No assignments"), lines.toString());
	}
}
