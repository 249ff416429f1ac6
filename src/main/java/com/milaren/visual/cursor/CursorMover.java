/*
 * Adapts the insert cursor's VisualComponent to Movable: move adds an offset to the current world
 * position, turn combines a rotation with the current one, and place sets an absolute position.
 */
package com.milaren.visual.cursor;

import com.milaren.core.Movable;
import com.milaren.util.geometry.CoordSys;
import com.milaren.util.geometry.Rotation;
import com.milaren.util.geometry.Vector3f;
import com.milaren.visual.component.VisualComponent;

/**
 * Moves and turns the visual of an insert cursor, which stands free in the world.
 */
class CursorMover implements Movable {

	private final VisualComponent visual;

	CursorMover(VisualComponent visual) {
		this.visual = visual;
	}

	@Override
	public boolean canMove() {
		// The other methods use visual without a null check, so callers check this first.
		return visual != null;
	}

	@Override
	public float[] getWorldPosition() {
		Vector3f pos = visual.getCoordinates().getPosition();
		// A component with no position yet counts as the origin.
		return pos == null ? new float[3] : pos.toFloatArray();
	}

	@Override
	public boolean move(float[] relative) {
		float[] pos = getWorldPosition();
		// Adds the relative offset, e.g. (1, 2, 3) moved by (0, 0, 1) gives (1, 2, 4); relative
		// needs three entries.
		visual.setPosition(new Vector3f(pos[0] + relative[0], pos[1] + relative[1], pos[2] + relative[2]));
		return true;
	}

	@Override
	public boolean turn(float[] relative) {
		CoordSys turned = new CoordSys();
		// Both coordinate systems get a null position, so only the two rotations take part in the
		// composition.
		turned.xform(new CoordSys(null, new Rotation(relative)), new CoordSys(null, visual.getCoordinates().getRotation()));
		visual.setRotation(turned.getRotation());
		return true;
	}

	@Override
	public void place(Vector3f position) {
		visual.setPosition(new Vector3f(position));
	}
}
