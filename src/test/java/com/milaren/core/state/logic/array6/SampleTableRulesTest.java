package com.milaren.core.state.logic.array6;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milaren.core.World;
import com.milaren.core.api.Component;
import com.milaren.core.saveload.SampleWorld;
import com.milaren.core.state.StateVar;
import com.milaren.core.state.ValueStatus;
import com.milaren.core.state.value.StateValueUtils;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Job: with the sample model loaded, assigning a value to a state variable through the rule system (the Array
 * rules of the table top, sample/table.art) updates the legal values of the others.
 */
class SampleTableRulesTest {

	@Test
	void aLongTopGetsSixLegs() {
		World world = SampleWorld.emptyWorld();
		Component top = world.createComponent("tabletop");
		StateVar length = top.getStateVector().getVar("length");
		StateVar legs = top.getStateVector().getVar("legs");
		assertEquals(Arrays.asList("4", "6"), StateValueUtils.valuesToStrings(legs.getLegalValues()));

		assertTrue(length.setValue("2000"));

		assertEquals(Arrays.asList("6"), StateValueUtils.valuesToStrings(legs.getLegalValues()));
		assertFalse(legs.isLegalValue("4"));
		assertEquals("6", legs.getValue().getID());
		assertEquals(ValueStatus.CONSEQUENCE, legs.getValueStatus());
	}

	@Test
	void theLegsTheRulesGiveAreCalculatedOn() {
		World world = SampleWorld.emptyWorld();
		Component top = world.createComponent("tabletop");

		assertTrue(top.getStateVector().getVar("length").setValue("2000"));

		// oak 250 * 2000 / 1000 + 6 legs * 15
		assertEquals("590", top.getStateVector().getVar("price").getValue().getID());
	}
}
