/*
 * Checks how MoveCalculator turns a sensor's drag reports into steps: each step is the report
 * minus the last one, turned by the inverse of the rotation offset. Rotation reports keep their
 * angle difference and have their axis turned the same way.
 */
package com.milaren.motion;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.milaren.util.geometry.Rotation;

import org.junit.jupiter.api.Test;

/**
 * The steps the MoveCalculator makes of the drag reports of a sensor.
 */
class MoveCalculatorTest {

	private static final float EPS = 1e-5f;

	@Test
	void theStepIsTurnedIntoTheCursorRoot() {
		MoveCalculator calc = new MoveCalculator();
		calc.setRotationOffset(new Rotation(new float[] { 0, 1, 0, (float) (Math.PI / 2) }));

		// The first report counts whole: (1,0,0) under the inverse of a quarter turn about y is
		// (0,0,1).
		assertArrayEquals(new float[] { 0, 0, 1 }, calc.toRelative(new float[] { 1, 0, 0 }), EPS);
		// The step here is (1,0.5,0) minus (1,0,0), that is (0,0.5,0), which a turn about y leaves
		// as it is.
		assertArrayEquals(new float[] { 0, 0.5f, 0 }, calc.toRelative(new float[] { 1, 0.5f, 0 }), EPS);
	}

	@Test
	void aRefusedStepIsCountedAgainWithTheNextOne() {
		MoveCalculator calc = new MoveCalculator();
		calc.toRelative(new float[] { 0.1f, 0, 0 });
		calc.toRelative(new float[] { 0.3f, 0, 0 });
		// reset drops the last report, so the next step is taken from 0.1: 0.5 minus 0.1 gives
		// 0.4.
		calc.reset();

		assertArrayEquals(new float[] { 0.4f, 0, 0 }, calc.toRelative(new float[] { 0.5f, 0, 0 }), EPS);
	}

	@Test
	void aTurnStepKeepsItsAngleAndTurnsItsAxis() {
		MoveCalculator calc = new MoveCalculator();
		calc.setRotationOffset(new Rotation(new float[] { 0, 0, 1, (float) (Math.PI / 2) }));
		calc.toRelativeRotation(new float[] { 1, 0, 0, 0.2f });

		// The angle step is 0.5 minus 0.2, so 0.3, and the axis (1,0,0) under the inverse of a
		// quarter turn about z becomes (0,-1,0).
		assertArrayEquals(new float[] { 0, -1, 0, 0.3f }, calc.toRelativeRotation(new float[] { 1, 0, 0, 0.5f }), EPS);
	}
}
