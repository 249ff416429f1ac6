/*
 * Builds a manager on the sample model for each test and drives it through init, the ConfigAPI and
 * the configuration's listeners. A static system listener, registered in setUp and removed in
 * tearDown, records the event types and releases a latch on READY, so the test can wait for events
 * that may come from another thread. Other tests load their own data files to check a failed load
 * and a component without a visual. Each test must call init before it uses the API, because setUp
 * only builds the manager.
 */
package com.milaren.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milaren.core.api.ConfigAPI;
import com.milaren.core.event.PickEvent;
import com.milaren.core.event.PickType;
import com.milaren.core.event.StateEvent;
import com.milaren.core.event.StructureAdapter;
import com.milaren.core.event.StructureEvent;
import com.milaren.core.event.SystemEvent;
import com.milaren.core.event.SystemListener;
import com.milaren.core.system.CommonRuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The manager loads the sample model; components are inserted, changed, moved and removed
 * through the ConfigAPI, and the events reach their listeners.
 */
class ManagerTest {

	private Manager manager;
	/**
	 * The list is synchronized because the listener may add to it on another thread while the test
	 * reads it.
	 */
	private final List<Integer> systemEvents = Collections.synchronizedList(new ArrayList<>());
	private final CountDownLatch ready = new CountDownLatch(1);
	/**
	 * System listeners are registered on the Manager class, not on one manager, so events from
	 * managers built by other tests can also arrive here.
	 */
	private final SystemListener systemListener = e -> {
		systemEvents.add(e.getType());
		if (e.getType() == SystemEvent.TYPE_READY)
			ready.countDown();
	};

	/**
	 * Builds a manager without starting it; the caller decides when to call init, so a failing
	 * init can be tested too. The "invisible" viewer lets the manager run without a window.
	 */
	static Manager load(String datafile) {
		CommonRuntimeEnvironment env = new CommonRuntimeEnvironment();
		Properties p = new Properties();
		p.setProperty("datafile", datafile);
		p.setProperty("viewer", "invisible");
		env.mergeProperties(p);
		return new Manager(env);
	}

	@BeforeEach
	void setUp() {
		// The listener must be added before init, otherwise the START and MODELLOAD events would
		// fire before anyone listens.
		Manager.addSystemListener(systemListener);
		manager = load("sample/sample.3df");
	}

	@AfterEach
	void tearDown() {
		// Removing the listener keeps it from recording events of later tests and from holding
		// this test's latch.
		Manager.removeSystemListener(systemListener);
	}

	@Test
	void loadsTheSampleModel() throws Exception {
		assertTrue(manager.init());
		assertTrue(manager.isReady());
		// Waits up to five seconds for READY, since init may return before the event has been
		// delivered.
		assertTrue(ready.await(5, TimeUnit.SECONDS));
		// in the order they happened (events of other managers may come before)
		List<Integer> events = new ArrayList<>(systemEvents);
		// lastIndexOf takes the most recent occurrence of each type, so events left by earlier
		// managers do not break the START < MODELLOAD < READY order check.
		int start = events.lastIndexOf(SystemEvent.TYPE_START);
		int model = events.lastIndexOf(SystemEvent.TYPE_MODELLOAD);
		assertTrue(start >= 0 && start < model && model < events.lastIndexOf(SystemEvent.TYPE_READY));
		assertNotNull(manager.getDatamgr().getModel().getComponentType("tabletop"));
		assertEquals("world", manager.getConfiguration().getWorldComponent().getID());
		// Loading the model creates the world component but no configured components.
		assertTrue(manager.getConfiguration().getAllComponents().isEmpty());
		assertEquals("1.0", manager.getConfigAPI().getPMVersion());
	}

	@Test
	void missingModelLeavesTheManagerNotReady() {
		Manager m = load("sample/none.3df");
		// A data file that cannot be found makes init return false rather than throw, and the
		// manager stays not ready.
		assertFalse(m.init());
		assertFalse(m.isReady());
	}

	@Test
	void insertChangeMoveAndDeleteThroughConfigAPI() {
		assertTrue(manager.init());
		ConfigAPI api = manager.getConfigAPI();
		List<String> structure = new ArrayList<>();
		// Records each add and remove as "+id" or "-id", so the final check can compare the whole
		// sequence of structure events.
		manager.getConfiguration().addStructureListener(new StructureAdapter() {
			@Override
			public void addedComponent(StructureEvent e) {
				structure.add("+" + e.getComponent().getID());
			}

			@Override
			public void removedComponent(StructureEvent e) {
				structure.add("-" + e.getComponent().getID());
			}
		});
		List<StateEvent> states = new ArrayList<>();
		manager.getConfiguration().addStateListener(states::add);

		String id = api.insertComponent("tabletop");
		assertNotNull(id);
		// An unknown type creates nothing and returns null instead of an ID.
		assertNull(api.insertComponent("nosuchtype"));
		// A tabletop also counts as a "table" actor, besides its own type ID.
		assertTrue(api.isTypeOfActor(id, "table"));
		assertEquals("tabletop", api.getTypeOfActor(id));
		assertEquals("oak", api.getValueID(id, "material"));

		assertTrue(api.setValue(id, "material", "white"));
		assertEquals("white", api.getValueID(id, "material"));
		assertTrue(states.stream().anyMatch(e -> e.getEventType() == StateEvent.StateEventType.VALUE_CHANGE
				&& e.getComponent().getID().equals(id) && e.getControl().getID().equals("material")));

		// "gold" breaks a constraint, so setValue returns false, the last state event is
		// CONSTRAINT_FAILED and the material keeps its earlier value.
		assertFalse(api.setValue(id, "material", "gold"));
		StateEvent failed = states.get(states.size() - 1);
		assertEquals(StateEvent.StateEventType.CONSTRAINT_FAILED, failed.getEventType());
		assertEquals("white", api.getValueID(id, "material"));

		// The float array is the target position; the check on index 1 expects the world position
		// to have y = 2 after the move.
		assertTrue(api.moveComponent(id, new float[] { 1, 2, 3 }));
		float[] pos = ((ComponentMove) manager.getConfiguration().getComponent(id)).getWorldPosition();
		assertEquals(2f, pos[1], 1e-6);

		assertTrue(api.deleteComponent(id));
		assertNull(manager.getConfiguration().getComponent(id));
		// A second delete of the same ID returns false because the component is already gone.
		assertFalse(api.deleteComponent(id));
		// The listener saw exactly one add and one remove; neither setValue nor moveComponent
		// produced any structure event.
		assertEquals(List.of("+" + id, "-" + id), structure);
	}

	@Test
	void aComponentWithoutVisualIsDeleted() {
		Manager m = load("core/novisual.3df");
		assertTrue(m.init());
		ConfigAPI api = m.getConfigAPI();
		String id = api.insertComponent("plain");
		// A component of the type "plain" has no visual, and the test checks that deleting it
		// still works.
		assertFalse(((ComponentBase) m.getConfiguration().getComponent(id)).hasVisual());
		assertTrue(api.deleteComponent(id));
		assertNull(m.getConfiguration().getComponent(id));
	}

	@Test
	void theSamplePriceCalculationFollowsItsParameters() {
		assertTrue(manager.init());
		ConfigAPI api = manager.getConfigAPI();
		String id = api.insertComponent("tabletop");
		// oak 250 * 1600 / 1000 + 4 legs * 15
		assertEquals("460", api.getValueID(id, "price"));
		// The material changes the rate the price is built from: 348 - 60 = 288 = rate × 1600 /
		// 1000, so white works out at a rate of 180.
		assertTrue(api.setValue(id, "material", "white"));
		assertEquals("348", api.getValueID(id, "price"));
	}

	@Test
	void pickEventsReachListeners() {
		assertTrue(manager.init());
		List<PickEvent> picks = new ArrayList<>();
		manager.getConfiguration().addPickedEventListener(picks::add);
		String id = manager.getConfigAPI().insertComponent("tabletop");

		// Picking a component sends one COMPONENT event that carries that component.
		manager.getConfiguration().componentPicked(manager.getConfiguration().getComponent(id));
		// A pick with null sends a NOCOMPONENT event and leaves the world with no current
		// component.
		manager.getConfiguration().componentPicked(null);

		assertEquals(2, picks.size());
		assertEquals(PickType.COMPONENT, picks.get(0).getType());
		assertEquals(id, picks.get(0).getComponent().getID());
		assertEquals(PickType.NOCOMPONENT, picks.get(1).getType());
		assertNull(manager.getWorld().getCurrentComponent());
	}
}
