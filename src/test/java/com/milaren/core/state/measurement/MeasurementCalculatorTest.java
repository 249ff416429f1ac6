/*
 * Measures signed distances between named points of two sample table tops: a at the origin and b
 * placed at (3, 0.5, -1). A distance is taken along a measurement plane and its orientation.
 * Points are chosen by component, path "me" and point name. Each test gets a fresh world, fresh
 * tops and a fresh calculator.
 */
package com.milaren.core.state.measurement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.milaren.core.ComponentMove;
import com.milaren.core.World;
import com.milaren.core.api.Component;
import com.milaren.core.saveload.SampleWorld;
import com.milaren.core.state.measurement.plane.MeasurementPlaneSelection;
import com.milaren.util.geometry.Vector3f;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Measurements between the measurement points of two table tops of the sample model (points
 * "left" at -0.8 0 0 and "right" at 0.8 0 0 on each top).
 */
class MeasurementCalculatorTest {

	/**
	 * Tolerance for the float coordinates the positions are computed with.
	 */
	private static final double EPS = 1e-5;

	private World world;
	private ComponentMove a;
	private ComponentMove b;
	private MeasurementCalculator calculator;

	@BeforeEach
	void twoTops() {
		world = SampleWorld.emptyWorld();
		// The cast to ComponentMove gives access to place and turn.
		a = (ComponentMove) world.createComponent("tabletop");
		b = (ComponentMove) world.createComponent("tabletop");
		b.place(new Vector3f(3, 0.5f, -1));
		calculator = new MeasurementCalculator(world);
	}

	private static MeasurementPointSelection point(Component c, String point) {
		return new MeasurementPointSelection(new ComponentElement(c), new PathElement("me"), new PointElement(point));
	}

	/**
	 * The start point is always on a and the end point always on b; the plane comes from the
	 * world's measurement planes by name.
	 */
	private Measurement measure(String from, String to, String plane, OrientationElement orientation) {
		return new Measurement(point(a, from), point(b, to),
				new MeasurementPlaneSelection(world.getMeasurementPlanes().getPlane(plane), orientation, 0.0));
	}

	@Test
	void theDistanceIsTakenAlongTheOrientationOfThePlane() {
		// a's right point is at x 0.8 and b's left point at x 3 - 0.8 = 2.2, so front horizontal
		// gives 2.2 - 0.8 = 1.4 and front vertical gives b's height 0.5. The top plane's vertical
		// measures b's depth offset, giving 1.0.
		assertEquals(1.4, calculator.calculateDist(measure("right", "left", "front", OrientationElement.HORIZONTAL)), EPS);
		assertEquals(0.5, calculator.calculateDist(measure("right", "left", "front", OrientationElement.VERTICAL)), EPS);
		assertEquals(1.0, calculator.calculateDist(measure("right", "left", "top", OrientationElement.VERTICAL)), EPS);
		// Measured from b's left to a's right, the result is 0.8 - 2.2 = -1.4, so the distance is
		// signed; the plane selection without an orientation measures here as HORIZONTAL does.
		assertEquals(-1.4, calculator.calculateDist(new Measurement(point(b, "left"), point(a, "right"),
				new MeasurementPlaneSelection(world.getMeasurementPlanes().getPlane("front")))), EPS);
	}

	@Test
	void thePointsTurnWithTheirComponent() {
		// The array is axis x, y, z and angle: a quarter turn about the y axis. It moves b's left
		// point from (2.2, 0.5, -1) to about (3, 0.5, -0.2).
		b.turn(new float[] { 0, 1, 0, (float) (Math.PI / 2) });

		// After the turn the horizontal distance is 3 - 0.8 = 2.2, and the vertical distance on
		// the top plane shrinks from 1.0 to 0.2.
		assertEquals(2.2, calculator.calculateDist(measure("right", "left", "top", OrientationElement.HORIZONTAL)), EPS);
		assertEquals(0.2, calculator.calculateDist(measure("right", "left", "top", OrientationElement.VERTICAL)), EPS);
	}

	@Test
	void aPointNotChosenOrUnknownGivesNoDistance() {
		// The end selection names only component b, no point, and the distance comes out as 0.
		Measurement half = new Measurement(point(a, "right"), new MeasurementPointSelection(new ComponentElement(b)),
				new MeasurementPlaneSelection(world.getMeasurementPlanes().getPlane("front")));
		assertEquals(0.0, calculator.calculateDist(half), EPS);
		// "middle" is no point of the top: the distance is 0 and getCoord gives null.
		assertEquals(0.0, calculator.calculateDist(measure("right", "middle", "front", OrientationElement.HORIZONTAL)), EPS);
		assertNull(calculator.getCoord(point(a, "middle")));
	}
}
