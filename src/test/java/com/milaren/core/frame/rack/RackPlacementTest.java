package com.milaren.core.frame.rack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milaren.core.ComponentState;
import com.milaren.core.World;
import com.milaren.core.api.Component;
import com.milaren.core.api.Dataset;
import com.milaren.core.api.Role;
import com.milaren.core.frame.FrameControllerData;
import com.milaren.core.saveload.SampleWorld;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The rack of the sample model (one column of four slots; "small" takes one slot, "big" two) with
 * the behaviours of sample/rack.behaviors.xml (big elements stand at the bottom, the top row takes
 * only small ones): elements set into its slots take them, the behaviours move them, and what does
 * not fit is refused.
 */
class RackPlacementTest {

	private World world;
	private ComponentState rack;
	private RackController controller;

	@BeforeEach
	void startRack() {
		world = SampleWorld.emptyWorld();
		rack = (ComponentState) world.createComponent("rack");
		controller = (RackController) rack.getFrameController(FrameControllerData.FrameControllerType.RACK);
	}

	/** The role of the slot at the row. */
	private Role slot(int row) {
		return controller.getNavigator().getSlot(Position.of(1, row)).getRole();
	}

	/** Sets a new component of the type at the row, as the rack's users do. */
	private Component insert(int row, String type) {
		ComponentState c = (ComponentState) world.createComponent(type);
		assertSame(c, controller.setRackElement(Position.of(1, row), c), type + " at row " + row);
		return c;
	}

	private boolean occupied(int row) {
		return controller.getNavigator().getSlot(Position.of(1, row)).isOccupied();
	}

	private Position positionOf(Component c) {
		return controller.getNavigator().getPosition(controller.getRackElement(c));
	}

	@Test
	void elementsTakeTheSlotsOfTheirSize() {
		Component small = insert(1, "small");
		Component big = insert(3, "big");

		assertTrue(occupied(1));
		assertFalse(occupied(2));
		assertTrue(occupied(3));
		assertTrue(occupied(4));
		assertTrue(controller.getRackComponents().contains(small));
		assertTrue(controller.getRackComponents().contains(big));
		assertEquals(Position.of(1, 3), positionOf(big));
	}

	@Test
	void aBigElementIsMovedToTheBottom() {
		ComponentState big = (ComponentState) world.createComponent("big");

		assertNull(controller.setRackElement(Position.of(1, 2), big));
		assertEquals(Position.of(1, 3), positionOf(big));
		assertFalse(occupied(2));
		assertTrue(occupied(3));
		assertTrue(occupied(4));
		assertEquals("3", rack.getStateVector().getVar("pos2").getValue().getID());
		assertEquals("200", rack.getStateVector().getVar("off2").getValue().getID());
	}

	@Test
	void aBigElementIsRefusedWhereItWouldStickOut() {
		assertFalse(slot(4).isLegalValue("big"));
		assertTrue(slot(4).isLegalValue("small"));
	}

	@Test
	void theTopRowTakesOnlySmallElements() {
		assertFalse(slot(1).isLegalValue("big"));
		assertTrue(slot(1).isLegalValue("small"));
		assertTrue(slot(2).isLegalValue("big"));

		controller.getBehaviorManager().removeBehaviors(RackController.class.getSimpleName());
		assertTrue(slot(1).isLegalValue("big"));
	}

	@Test
	void aSlotCoveredByABigElementRefusesAnotherElement() {
		insert(3, "big");

		assertFalse(slot(4).isLegalValue("small"));
		assertFalse(slot(2).isLegalValue("big"));
		assertTrue(slot(2).isLegalValue("small"));
	}

	@Test
	void takingAnElementOutFreesItsSlots() {
		insert(3, "big");

		slot(3).setComponent(null);

		assertFalse(occupied(3));
		assertFalse(occupied(4));
		assertTrue(slot(4).isLegalValue("small"));
		assertTrue(slot(3).isLegalValue("big"));
	}

	@Test
	void behavioursNamedWithoutAFolderAreRead() {
		RackControllerData data = (RackControllerData) rack.getTypeData().getStateData().getFrameControllers().get(0);
		Dataset sample = data.getSupData();
		data.setSupData((Dataset) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Dataset.class },
				(p, m, a) -> "getConstantValue".equals(m.getName()) && "behaviors".equals(a[0]) ? "rack.behaviors.xml" : m.invoke(sample, a)));
		try {
			controller.getBehaviorManager().removeBehaviors(RackController.class.getSimpleName());
			controller = new RackController(rack, data);
			assertFalse(slot(1).isLegalValue("big"));
		} finally {
			data.setSupData(sample);
		}
	}
}
