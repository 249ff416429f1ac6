package com.milaren.core.frame.rack.behaviors.conditions;

import com.google.common.base.MoreObjects;
import com.milaren.core.frame.rack.Position;
import com.milaren.core.frame.rack.RackController;

/**
 * Restricts the placement of a component to a certain range. Positions outside of the range
 * will not be allowed.
 *
 */
public class RangeRestrictionCondition implements IRestrictionCondition {

	private Position pos1, pos2;

	public RangeRestrictionCondition(int x1, int y1, int x2, int y2) {
		this(Position.of(x1, y1), Position.of(x2, y2));
	}

	public RangeRestrictionCondition(Position pos1, Position pos2) {
		this.pos1 = pos1;
		this.pos2 = pos2;
	}

	/**
	 * Bounds are fixed at construction, so the controller is not needed.
	 */
	@Override
	public void setRackController(RackController ctr) {
		// NA

	}

	/**
	 * Inclusive on all four sides, so pos1 must be the low corner and pos2 the high one; with pos1
	 * greater than pos2 on either axis no position passes.
	 */
	@Override
	public boolean test(Position pos) {
		return pos.x >= pos1.x &&
				pos.y >= pos1.y &&
				pos.x <= pos2.x &&
				pos.y <= pos2.y;
	}

	@Override
	public String toString() {
		String range = pos1 + "-" + pos2;
		return MoreObjects.toStringHelper(RangeRestrictionCondition.class)
				.add("range", range)
				.toString();
	}

}
