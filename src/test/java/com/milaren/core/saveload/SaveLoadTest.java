/*
 * Builds scenes on the shared sample world, saves them to text with the SaveLoadManager and loads
 * that text back into the same world. The checks cover components, variable values, rack roles,
 * measurements and value status, and they compare the saved text with a second save to show the
 * round trip keeps everything. Other tests load unreadable text and text that names a variable the
 * model lacks, and check what the report says and what stays in the world.
 */
package com.milaren.core.saveload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milaren.core.ComponentState;
import com.milaren.core.World;
import com.milaren.core.api.Component;
import com.milaren.core.api.Role;
import com.milaren.core.messagesystem.MessageReport;
import com.milaren.core.state.StateVector;
import com.milaren.core.state.ValueStatus;
import com.milaren.core.state.measurement.ComponentElement;
import com.milaren.core.state.measurement.Measurement;
import com.milaren.core.state.measurement.MeasurementPointSelection;
import com.milaren.core.state.measurement.OrientationElement;
import com.milaren.core.state.measurement.PathElement;
import com.milaren.core.state.measurement.PointElement;
import com.milaren.core.state.measurement.plane.MeasurementPlaneSelection;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Saving the configuration with the SaveLoadManager and loading the text again.
 */
class SaveLoadTest {

	/**
	 * Reads the ID of a variable's current value, so the checks can compare it with plain strings.
	 */
	private static String value(Component c, String var) {
		return c.getStateVector().getVar(var).getValue().getID();
	}

	@Test
	void savedSceneLoadsBackWithTheSameComponentsAndStates() {
		World world = SampleWorld.emptyWorld();
		Component top = world.createComponent("tabletop");
		Component leg = world.createComponent("leg");
		assertTrue(leg.getStateVector().getVar("colour").setValue("white"));
		Component rack = world.createComponent("rack");
		Component small = world.createComponent("small");
		assertTrue(rack.getStateVector().getRole("slot2").setComponent(small));
		MeasurementPointSelection from = new MeasurementPointSelection(new ComponentElement(top), new PathElement("me"),
				new PointElement("left"));
		MeasurementPointSelection to = new MeasurementPointSelection(new ComponentElement(top), new PathElement("me"),
				new PointElement("right"));
		world.addMeasurement(new Measurement(from, to, new MeasurementPlaneSelection(
				world.getMeasurementPlanes().getPlane("front"), OrientationElement.HORIZONTAL, 0.25)));

		SaveLoadManager slm = world.getManager().getSaveLoadManager();
		// The text is saved while the scene is populated; loading it replaces the configuration in
		// the same world.
		String saved = slm.getSaveData(false);
		MessageReport report = slm.load(saved, false);

		assertFalse(report.hasMessages(), report.getReport());
		assertEquals(1, SampleWorld.ofType(world, "tabletop").size());
		List<ComponentState> legs = SampleWorld.ofType(world, "leg");
		assertEquals(1, legs.size());
		assertEquals("white", value(legs.get(0), "colour"));
		List<ComponentState> racks = SampleWorld.ofType(world, "rack");
		assertEquals(1, racks.size());
		Role slot2 = racks.get(0).getStateVector().getRole("slot2");
		assertFalse(slot2.isNone());
		assertEquals("small", slot2.getComponentValue().getTypeID());
		assertTrue(racks.get(0).getStateVector().getRole("slot1").isNone());
		assertEquals(1, SampleWorld.ofType(world, "small").size());
		assertEquals(1, world.getMeasurements().size());
		Measurement m = world.getMeasurements().get(0);
		// The point selections must come back equal to the ones the test built, not merely
		// similar.
		assertEquals(from, m.getFromSelection());
		assertEquals(to, m.getToSelection());
		assertEquals("front", m.getPlane().getId());
		assertEquals(0.25, m.getOffset());
		// Saving again gives the same text, so the load restored everything that the save writes
		// out.
		assertEquals(saved, slm.getSaveData(false));
	}

	@Test
	void aConsequenceOfTheLogicLoadsBackAsAConsequenceAndTheRulesHoldAfterwards() {
		World world = SampleWorld.emptyWorld();
		StateVector top = world.createComponent("tabletop").getStateVector();
		// Setting the length twice makes the logic derive legs, whose value then has the
		// CONSEQUENCE status.
		assertTrue(top.getVar("length").setValue("2000"));
		assertTrue(top.getVar("length").setValue("1200"));
		assertEquals(ValueStatus.CONSEQUENCE, top.getVar("legs").getValueStatus());
		SaveLoadManager slm = world.getManager().getSaveLoadManager();
		String saved = slm.getSaveData(false);

		MessageReport report = slm.load(saved, false);

		assertFalse(report.hasMessages(), report.getReport());
		assertEquals(saved, slm.getSaveData(false));
		StateVector loaded = SampleWorld.ofType(world, "tabletop").get(0).getStateVector();
		assertEquals("6", loaded.getVar("legs").getValue().getID());
		assertEquals(ValueStatus.CONSEQUENCE, loaded.getVar("legs").getValueStatus());
		// After loading, the legs value 6 is still a consequence, and the rules again allow only 4
		// and 6.
		assertEquals("[4, 6]", loaded.getVar("legs").getLegalValues().toString());
		assertTrue(loaded.getVar("legs").setValue("4"));
		// Choosing 4 legs limits the length to 1200 or 1600.
		assertEquals("[1200, 1600]", loaded.getVar("length").getLegalValues().toString());

		// a value the rules took back to solve a conflict is saved unset and loads unset
		assertTrue(loaded.getVar("length").setValue("2000"));
		// 4 legs conflict with the length 2000 set just before, so the rules take back the length
		// and leave it unset.
		assertTrue(loaded.getVar("legs").setValue("4"));
		assertTrue(loaded.getVar("length").isNone());

		// Saves the scene with the length unset and loads it again right away.
		report = slm.load(slm.getSaveData(false), false);

		// The report must not mention the unset length, so an unset value loads without any
		// complaint.
		assertFalse(report.getReport().contains("'length'"), report.getReport());
		assertTrue(SampleWorld.ofType(world, "tabletop").get(0).getStateVector().getVar("length").isNone());
	}

	@Test
	void unreadableSceneIsReportedAndLeavesTheConfiguration() {
		World world = SampleWorld.emptyWorld();
		world.createComponent("tabletop");
		SaveLoadManager slm = world.getManager().getSaveLoadManager();

		// Text that is not a scene yields report messages and leaves the existing tabletop in
		// place.
		MessageReport report = slm.load("<notascene/>", false);

		assertTrue(report.hasMessages());
		assertEquals(1, SampleWorld.ofType(world, "tabletop").size());
	}

	@Test
	void loadReportsVariablesTheModelDoesNotHave() {
		World world = SampleWorld.emptyWorld();
		world.createComponent("leg");
		SaveLoadManager slm = world.getManager().getSaveLoadManager();
		// Renaming the variable in the saved text gives a scene that names a variable the leg type
		// does not have.
		String saved = slm.getSaveData(false).replace("id=\"colour\"", "id=\"finish\"");

		MessageReport report = slm.load(saved, false);

		// The report names the unknown variable, yet the leg is still created.
		assertTrue(report.getReport().contains("finish"), report.getReport());
		assertNotNull(SampleWorld.ofType(world, "leg").get(0));
	}
}
