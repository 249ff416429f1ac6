package com.milaren.motion;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.milaren.core.ComponentMove;
import com.milaren.core.World;
import com.milaren.core.saveload.SampleWorld;

import org.junit.jupiter.api.Test;

/**
 * A sensor drag handed to a component the way the cursor does it (Cursor.moved): the drag so far
 * goes through the MoveCalculator and the step moves the component.
 */
class DragTest {

	@Test
	void aDragMovesTheComponentByTheDraggedDistance() {
		World world = SampleWorld.emptyWorld();
		ComponentMove top = (ComponentMove) world.createComponent("tabletop");
		MoveCalculator calc = new MoveCalculator();

		for (float[] soFar : new float[][] { { 0.1f, 0, 0 }, { 0.3f, 0, 0.2f } }) {
			if (!top.move(calc.toRelative(soFar))) {
				calc.reset();
			}
		}

		assertArrayEquals(new float[] { 0.3f, 0, 0.2f }, top.getWorldPosition(), 1e-5f);
	}
}
