/*
 * Loads the core/line.3df model before each test and checks the line of members that hangs below
 * an owner component. The append helper builds the chain: the first member goes into the owner's
 * head role and each later member into the previous member's next role. The tests delete either a
 * member or the owner through the ConfigAPI, then check the head role, the owner's member list and
 * the world. The last test checks the tube and subsystem frame controllers the owner gets from its
 * type.
 */
package com.milaren.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milaren.core.frame.FrameControllerData;
import com.milaren.core.frame.TubeController;
import com.milaren.core.subsystem.SubSystemController;
import com.milaren.core.system.CommonRuntimeEnvironment;

import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The frames of a component type (core/line.3df): a line of members hanging from the owner's
 * sub-link role, each linked to the next through its next role; the owner's tube and subsystem.
 */
class LineFrameTest {

	/**
	 * Each test gets a fresh world, because the manager is built anew in load and is not shared
	 * between tests.
	 */
	private World world;
	/**
	 * The component the line hangs from; append compares against it by identity to pick the role
	 * for the first member.
	 */
	private ComponentState owner;

	@BeforeEach
	void load() {
		CommonRuntimeEnvironment env = new CommonRuntimeEnvironment();
		Properties p = new Properties();
		p.setProperty(Manager.PARAM_DATAFILE, "core/line.3df");
		p.setProperty(Manager.PARAM_VIEWER, "invisible");
		env.mergeProperties(p);
		Manager manager = new Manager(env);
		// If init fails the world and its component types are not there, so the test stops here
		// and createComponent is never called.
		assertTrue(manager.init());
		world = manager.getWorld();
		owner = (ComponentState) world.createComponent("owner");
	}

	/** Hangs a new member after the last one (or at the head). */
	private ComponentState append(ComponentState last) {
		ComponentState member = (ComponentState) world.createComponent("member");
		// The owner has no next role and a member has no head role, so the role name depends on
		// where the new member is hung.
		String role = last == owner ? "head" : "next";
		// setComponent returns false when the role refuses the member, which would leave the chain
		// shorter than the test expects.
		assertTrue(last.getStateVector().getRole(role).setComponent(member));
		return member;
	}

	@Test
	void aDeletedMemberIsCutOutOfTheLine() {
		ComponentState first = append(owner);
		ComponentState second = append(first);
		ComponentState third = append(second);
		// Hanging the first member turns the owner into a line owner, and each member, even the
		// third one two links away, reports the owner as its link parent.
		assertTrue(owner.isLineOwner());
		assertTrue(third.isLineMember());
		assertSame(owner, third.getLinkParent());
		assertEquals(List.of(first, second, third), owner.getLineComponents());

		// Deleting the head member must not break the chain: the second member moves up into the
		// owner's head role and the third stays linked behind it.
		assertTrue(world.getManager().getConfigAPI().deleteComponent(first.getID()));

		assertSame(second, owner.getStateVector().getRole("head").getComponentValue());
		assertEquals(List.of(second, third), owner.getLineComponents());
	}

	@Test
	void theLineIsDeletedWithItsOwner() {
		ComponentState first = append(owner);
		ComponentState second = append(first);

		// Deleting the owner also deletes every member hanging from it, so none of their IDs can
		// be found in the world afterwards.
		assertTrue(world.getManager().getConfigAPI().deleteComponent(owner.getID()));

		assertNull(world.getComponent(first.getID()));
		assertNull(world.getComponent(second.getID()));
	}

	@Test
	void theTubeAndSubsystemFramesTakeTheirData() {
		// A frame controller can be looked up by its ID from the data file, as here, or by its
		// controller type, as on the next line.
		assertTrue(owner.getFrameController("pipe") instanceof TubeController);
		SubSystemController subsystem = (SubSystemController) owner
				.getFrameController(FrameControllerData.FrameControllerType.SUBSYSTEM);
		assertEquals("lineup", subsystem.getID());
		// The subsystem works on the same role object that holds the head of the line, not on a
		// copy of it.
		assertSame(owner.getStateVector().getRole("head"), subsystem.getSSRole());
		// the job status variable named by the supdata is bound and reset
		assertEquals("empty", owner.getStateVector().getVar("status").getValue().getID());
	}
}
