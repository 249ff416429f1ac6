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
		assertEquals(from, m.getFromSelection());
		assertEquals(to, m.getToSelection());
		assertEquals("front", m.getPlane().getId());
		assertEquals(0.25, m.getOffset());
		assertEquals(saved, slm.getSaveData(false));
	}

	@Test
	void unreadableSceneIsReportedAndLeavesTheConfiguration() {
		World world = SampleWorld.emptyWorld();
		world.createComponent("tabletop");
		SaveLoadManager slm = world.getManager().getSaveLoadManager();

		MessageReport report = slm.load("<notascene/>", false);

		assertTrue(report.hasMessages());
		assertEquals(1, SampleWorld.ofType(world, "tabletop").size());
	}

	@Test
	void loadReportsVariablesTheModelDoesNotHave() {
		World world = SampleWorld.emptyWorld();
		world.createComponent("leg");
		SaveLoadManager slm = world.getManager().getSaveLoadManager();
		String saved = slm.getSaveData(false).replace("id=\"colour\"", "id=\"finish\"");

		MessageReport report = slm.load(saved, false);

		assertTrue(report.getReport().contains("finish"), report.getReport());
		assertNotNull(SampleWorld.ofType(world, "leg").get(0));
	}
}
