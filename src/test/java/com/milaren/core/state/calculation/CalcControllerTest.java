package com.milaren.core.state.calculation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milaren.core.api.StateValue;
import com.milaren.core.saveload.SampleWorld;
import com.milaren.core.state.StateVector;

import org.junit.jupiter.api.Test;

/**
 * Job: the rules unset an input of the sample's price calculation (four legs on a 2000 top take the
 * length away); the price is calculated without the length, and again with a new length.
 */
class CalcControllerTest {

	@Test
	void anUnsetInputReachesTheCalculation() {
		StateVector top = SampleWorld.emptyWorld().createComponent("tabletop").getStateVector();
		assertTrue(top.getVar("length").setValue("2000"));
		assertEquals("590", top.getVar("price").getValue().getID());

		top.getVar("legs").setValue("4");

		assertEquals(StateValue.NONE, top.getVar("length").getValue());
		// oak 250 * no length + 4 legs * 15
		assertEquals("60", top.getVar("price").getValue().getID());

		assertTrue(top.getVar("length").setValue("1600"));
		assertEquals("460", top.getVar("price").getValue().getID());
	}

	/**
	 * The script cannot price a top without a material: unsetting it throws nothing out of the
	 * rule system and takes the price away; a new material prices the top again.
	 */
	@Test
	void anUnsetTextInputTakesThePriceAway() {
		StateVector top = SampleWorld.emptyWorld().createComponent("tabletop").getStateVector();
		assertTrue(top.getVar("material").setValue("oak"));
		assertEquals("460", top.getVar("price").getValue().getID());

		top.getVar("material").unsetValue();

		assertEquals(StateValue.NONE, top.getVar("price").getValue());

		assertTrue(top.getVar("material").setValue("white"));
		// white 180 * 1.6 + 4 legs * 15
		assertEquals("348", top.getVar("price").getValue().getID());
	}
}
