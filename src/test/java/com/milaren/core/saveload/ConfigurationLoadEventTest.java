/*
 * Saves a scene holding one tabletop from the shared sample world, loads it back and waits for a
 * system event. The listener turns each core event type into its GUI event ID and releases the
 * latch only when that ID is the one for "load".
 */
package com.milaren.core.saveload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milaren.clientgui.reader.EventData;
import com.milaren.core.Manager;
import com.milaren.core.World;
import com.milaren.core.event.SystemListener;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Loading a configuration tells the system listeners, as the GUI's system event "load" of the
 * model's event handlers.
 */
class ConfigurationLoadEventTest {

	@Test
	void loadingASceneFiresTheGuiLoadEvent() throws Exception {
		World world = SampleWorld.emptyWorld();
		world.createComponent("tabletop");
		SaveLoadManager slm = world.getManager().getSaveLoadManager();
		// Saving the current world gives a scene text that surely loads without errors, so the
		// test does not depend on a scene file.
		String scene = slm.getSaveData(false);
		CountDownLatch loaded = new CountDownLatch(1);
		SystemListener listener = e -> {
			if (EventData.SYSTEMEVENT.coreSystemEventToGUISystemEvent(e.getType()) == EventData.SYSTEMEVENT
					.eventid("load"))
				loaded.countDown();
		};
		// The listener is static, so the finally block removes it even when an assertion fails.
		Manager.addSystemListener(listener);
		try {
			// An empty report means the load raised no messages; the event may come later, which
			// is why the latch is waited on.
			assertEquals("", slm.load(scene, false).getReport());
			assertTrue(loaded.await(5, TimeUnit.SECONDS));
		} finally {
			Manager.removeSystemListener(listener);
		}
	}
}
