/*
 * Checks loading connectors from VisualRegistry by viewer name. The default name gives the
 * invisible connector, and later lookups return that same instance; it has no visual provider and
 * one shared controller whose screenshot is null. A name the registry does not support gives null
 * from both lookup methods.
 */
package com.milaren.visual;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milaren.visual.invisible.InvisibleConnector;

import org.junit.jupiter.api.Test;

/**
 * The registry loads the connector the "viewer" setting names.
 */
class VisualRegistryTest {

	@Test
	void defaultViewerRunsWithoutAView() {
		VisualConnector connector = VisualRegistry.loadVisualConnector(VisualRegistry.DEFAULT_VIEWER);
		assertTrue(connector instanceof InvisibleConnector);
		assertSame(connector, VisualRegistry.getVisualConnector("invisible"));
		assertSame(connector, VisualRegistry.loadVisualConnector("invisible"));
		// the GUI leaves out the viewer unit when there is no provider
		assertNull(connector.getVisualProvider());
		VisualController controller = connector.getVisualController(new TestVisualReader("invisible"));
		assertNotNull(controller);
		assertSame(controller, connector.getVisualController(new TestVisualReader("invisible")));
		assertNull(controller.screenshot(10, 10));
	}

	@Test
	void unknownViewerIsNotLoaded() {
		// A failed load leaves nothing registered under the name, so the plain lookup also gives
		// null.
		assertNull(VisualRegistry.loadVisualConnector("vrml97"));
		assertNull(VisualRegistry.getVisualConnector("vrml97"));
	}
}
