package com.milaren.motion;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.milaren.core.ComponentMove;
import com.milaren.core.World;
import com.milaren.core.proto.CursorData;
import com.milaren.core.proto.ProtoId;
import com.milaren.core.saveload.SampleWorld;
import com.milaren.visual.cursor.Cursor;
import com.milaren.visual.cursor.SelectCursor;

import org.junit.jupiter.api.Test;

/**
 * The drag sensor of a select cursor (visual "drag.visual" of the sample) reports the drag so far
 * to Cursor.moved, which moves the picked component by the step.
 */
class DragTest {

	@Test
	void aDragMovesThePickedComponentByTheDraggedDistance() {
		World world = SampleWorld.emptyWorld();
		ComponentMove top = (ComponentMove) world.createComponent("tabletop");
		world.componentPicked(top);
		SelectCursor cursor = Cursor.createSelectCursor(world,
				new CursorData(new ProtoId("dragcursor"), CursorData.TYPE_SELECT, "drag.visual", null, null, null));

		cursor.moved(new float[] { 0.1f, 0, 0 });
		cursor.moved(new float[] { 0.3f, 0, 0.2f });

		assertArrayEquals(new float[] { 0.3f, 0, 0.2f }, top.getWorldPosition(), 1e-5f);
	}
}
