/*
 * Checks the manager's component clipboard in three cases: a copy pasted as a free component, a
 * copy pasted into a role of another component, and a paste with nothing copied. Each test builds
 * its own empty sample world. Each test then reads the result back from the world, either by
 * component type or through the target role.
 */
package com.milaren.core.saveload.clipboard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milaren.core.ComponentState;
import com.milaren.core.World;
import com.milaren.core.api.Component;
import com.milaren.core.api.Role;
import com.milaren.core.saveload.SampleWorld;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Copy and paste through the manager's clipboard.
 */
class ComponentClipboardTest {

	@Test
	void pasteFreeDuplicatesTheCopiedComponentWithItsState() {
		World world = SampleWorld.emptyWorld();
		Component leg = world.createComponent("leg");
		// setValue returns true only if the colour was accepted, so the copy below has a
		// non-default state to carry over.
		assertTrue(leg.getStateVector().getVar("colour").setValue("white"));
		// The clipboard belongs to the world's manager, so pasted components land in this same
		// world.
		ComponentClipboard clipboard = world.getManager().getClipboard();

		clipboard.copy(leg);
		clipboard.pasteFree();

		List<ComponentState> legs = SampleWorld.ofType(world, "leg");
		assertEquals(2, legs.size());
		// The order of ofType's list is not relied on: whichever entry is not the original is the
		// pasted copy.
		ComponentState copy = legs.get(0) == leg ? legs.get(1) : legs.get(0);
		assertNotSame(leg, copy);
		assertEquals("white", copy.getStateVector().getVar("colour").getValue().getID());
	}

	@Test
	void pasteIntoARoleInsertsACopyOfTheElement() {
		World world = SampleWorld.emptyWorld();
		Component rack = world.createComponent("rack");
		Component small = world.createComponent("small");
		// Placing small in slot3 makes it an element of a role, so the test checks what happens
		// when a role's element is copied.
		assertTrue(rack.getStateVector().getRole("slot3").setComponent(small));
		Component other = world.createComponent("rack");
		ComponentClipboard clipboard = world.getManager().getClipboard();

		clipboard.copy(small);
		Role target = other.getStateVector().getRole("slot1");
		clipboard.paste(target);

		assertFalse(target.isNone());
		assertNotSame(small, target.getComponentValue());
		assertEquals("small", target.getComponentValue().getTypeID());
		// Two "small" components exist: the original, still in rack's slot3, and the pasted one,
		// so paste duplicated the element rather than moving it.
		assertEquals(2, SampleWorld.ofType(world, "small").size());
	}

	@Test
	void nothingIsPastedBeforeACopy() {
		World world = SampleWorld.emptyWorld();
		// A clipboard built straight on the world, not taken from the manager, so it holds no copy
		// yet.
		ComponentClipboard clipboard = new ComponentClipboard(world);

		assertFalse(clipboard.hasCopy());
		clipboard.pasteFree();

		assertTrue(world.getAllComponents().isEmpty());
	}
}
