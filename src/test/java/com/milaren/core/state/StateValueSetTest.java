package com.milaren.core.state;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.milaren.core.api.StateValue;
import com.milaren.core.state.value.StateValueFactory;
import com.milaren.core.state.value.StateValueUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The value sets legal values are narrowed with: discrete values by logic value, intervals by overlap.
 */
class StateValueSetTest {

	@Test
	void numbersOfEitherTypeMatchByValue() {
		StateValueSet legals = new StateValueSet(Arrays.asList(StateValueFactory.integer("4"), StateValueFactory.integer("6")), true);

		legals.intersection(Collections.singletonList(StateValueFactory.real("6.0")));

		assertEquals(Arrays.asList("6"), StateValueUtils.valuesToStrings(legals.getList()));
		assertTrue(StateCollator.equalValue(StateValueFactory.integer("2"), StateValueFactory.real("2")));
		assertFalse(StateCollator.equalValue(StateValueFactory.integer("2"), StateValueFactory.string("2.5")));
	}

	@Test
	void intervalsAreCutToTheirOverlap() {
		StateValueSet legals = new StateValueSet(Collections.singletonList(StateValueFactory.interval("[0,10]")), false);

		legals.intersection(Arrays.asList(StateValueFactory.interval("(4,20]"), StateValueFactory.real("12")));

		List<StateValue> cut = legals.getList();
		assertEquals(1, cut.size());
		assertEquals(4.0, StateValueUtils.getMin(cut.get(0)));
		assertEquals(10.0, StateValueUtils.getMax(cut.get(0)));
		assertFalse(StateValueSet.isIn(StateValueFactory.real("4"), cut));
		assertTrue(StateValueSet.isIn(StateValueFactory.integer("10"), cut));
	}

	@Test
	void touchingOpenEndsDoNotMeetAndLaterLegalsStillCount() {
		assertEquals(null, StateValueUtils.intervalIntersection(StateValueFactory.interval("[0,5)"), StateValueFactory.interval("[5,9]")));
		assertTrue(StateValueUtils.isIn(Arrays.asList(StateValueFactory.interval("[0,10]"), StateValueFactory.integer("20")), StateValueFactory.integer("20")));
	}
}
