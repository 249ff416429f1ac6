/*
 * Reads a completer section from an XML string and turns each entry into a Complete checker
 * working on the shared sample manager. The first entry, of type worldempty, lists the actor type
 * "table", sets severity "error" and has a message pattern; the second entry names a type that
 * does not exist. The tests check the result on an empty world and on a world holding one
 * tabletop, plus the failure on an unknown type and on an unknown completer ID.
 */
package com.milaren.core.complete;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milaren.core.Manager;
import com.milaren.core.system.CommonRuntimeEnvironment;
import com.milaren.reader.DFParser;
import com.milaren.reader.Tag;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A completer of the model checks the configuration and reports its messages.
 */
class CompleterTest {

	/**
	 * The message pattern takes {0} as the number of components left and {1} as the listed actor
	 * type, which gives "1 of table left" for one tabletop.
	 */
	private static final String SECTION = "<completer>"
			+ "<complete id='empty' type='worldempty'>"
			+ "<list id='toa'>table</list><constant id='severity' value='error'/>"
			+ "<messages><constant id='notempty' value='{0} of {1} left'/></messages>"
			+ "</complete>"
			+ "<complete id='odd' type='nosuchtype'/>"
			+ "</completer>";

	private static Manager manager;

	@BeforeAll
	static void load() {
		CommonRuntimeEnvironment env = new CommonRuntimeEnvironment();
		Properties p = new Properties();
		p.setProperty("datafile", "sample/sample.3df");
		env.mergeProperties(p);
		// getInstance returns a shared manager; it is only started if it is not ready yet, so init
		// never runs twice.
		manager = Manager.getInstance(env);
		assertTrue(manager.isReady() || manager.init());
	}

	private static List<CompleteData> read() throws Exception {
		Tag section = new DFParser(new StringReader(SECTION)).parse().getFirstChild();
		// Each call parses the text again, so every test gets its own CompleteData entries, in the
		// order they appear in the section.
		return ((CompleterData) new ProtoReaderCompleter().parseDataset(section)).getCompleteEntries();
	}

	@Test
	void worldEmptyReportsTheComponentsLeft() throws Exception {
		Complete complete = Complete.createComplete(read().get(0), manager);
		// Clearing after createComplete leaves the world empty no matter what other tests left in
		// the shared manager.
		manager.getConfiguration().clearConfiguration();

		assertTrue(complete.isComplete());
		// When nothing is left the result holds only INFO, not the configured error severity.
		assertEquals(Severity.INFO, complete.getResult().getMaxSeverity());

		String id = manager.getConfigAPI().insertComponent("tabletop");
		// Drops the messages from the previous check before the world is checked again.
		complete.resetMessages();
		assertFalse(complete.isComplete());
		MessageHolder result = complete.getResult();
		assertEquals("empty", result.getName());
		assertEquals(Severity.ERROR, result.getMaxSeverity());
		List<MessageObject> messages = new ArrayList<>(result.getMessages());
		assertEquals(1, messages.size());
		assertEquals("1 of table left", messages.get(0).getMessage());
		assertEquals("empty", messages.get(0).getSourceId());

		// Removes the tabletop again so the shared manager is left empty for other tests.
		manager.getConfigAPI().deleteComponent(id);
	}

	@Test
	void unknownCompleterTypeMakesNoCompleter() throws Exception {
		// Index 1 is the entry of type "nosuchtype", for which no Complete can be made.
		assertNull(Complete.createComplete(read().get(1), manager));
	}

	@Test
	void anUnknownCompleterIdRunsNothing() {
		CompleteController completers = manager.getCompleteController();
		assertFalse(completers.doComplete("nosuch"));
		assertFalse(completers.isComplete("nosuch"));
	}
}
