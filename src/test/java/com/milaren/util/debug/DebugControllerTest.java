/*
 * Checks the DebugController singleton: log calls at or above its level reach its listeners as
 * DebugEvents, errors are counted, and level changes by name reach the level listeners. Each test
 * saves the old level and restores it at the end, since the instance is shared.
 */
package com.milaren.util.debug;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class DebugControllerTest {

	private static final Logger logger = LoggerFactory.getLogger(DebugControllerTest.class);

	@Test
	void errorsAreCountedAndDispatchedToListeners() {
		DebugController dc = DebugController.getInstance();
		DebugController.Level old = dc.getDebugLevel();
		dc.setDebugLevel(DebugController.Level.INFO);
		// The counter may hold errors from elsewhere, so it is zeroed before counting.
		dc.resetErrors();
		List<DebugEvent> events = new ArrayList<>();
		dc.addDebugListener(events::add);

		logger.info(DebugController.NOTE, "just a note");
		logger.error(DebugController.MODEL, "broken model {}", "m1");
		// DEBUG lies below the INFO level set above, so only two events reach the listener.
		logger.debug("below the level, not logged");

		// Only the error is counted; the NOTE message is an event but not an error.
		assertEquals(1, dc.getErrorCounter());
		assertEquals(2, events.size());
		assertFalse(events.get(0).isError());
		assertTrue(events.get(1).isError());
		assertEquals("broken model m1", events.get(1).getMessage());

		dc.resetErrors();
		assertEquals(0, dc.getErrorCounter());
		dc.setDebugLevel(old);
	}

	@Test
	void levelChangesReachTheLevelListeners() {
		DebugController dc = DebugController.getInstance();
		DebugController.Level old = dc.getDebugLevel();
		List<ch.qos.logback.classic.Level> seen = new ArrayList<>();
		dc.addLevelListener(seen::add);

		// The level is set by name; the level listener receives the matching logback level.
		dc.setDebugLevel("warn");
		assertEquals(DebugController.Level.WARN, dc.getDebugLevel());
		assertEquals(ch.qos.logback.classic.Level.WARN, seen.get(seen.size() - 1));

		int before = seen.size();
		// An unknown name is ignored: the level stays WARN and no listener is told.
		dc.setDebugLevel("no-such-level");
		assertEquals(DebugController.Level.WARN, dc.getDebugLevel());
		assertEquals(before, seen.size());
		dc.setDebugLevel(old);
	}
}
