/*
 * Hands its superclass a fixed rectangle of rack slots between two positions, together with the
 * containment mode used to compare the component with that rectangle.
 */
package com.milaren.core.frame.rack.behaviors.conditions;

import com.google.common.base.MoreObjects;
import com.milaren.core.frame.rack.Position;
import com.milaren.core.frame.rack.Rack;
import com.milaren.core.frame.rack.Range2D;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tests the target component against a fixed range of the rack.
 *
 */
public class RangeCondition extends AbstractRangeCondition {

	private static final Logger logger = LoggerFactory.getLogger(RangeCondition.class);

	private final Position position1, position2;

	public RangeCondition(RangeContainment containment, Position pos) {
		// Passing the same position as both corners gives a one-slot range.
		this(containment, pos, pos);
	}

	public RangeCondition(RangeContainment containment, Position pos1, Position pos2) {
		super(containment);
		this.position1 = pos1;
		this.position2 = pos2;
	}

	@Override
	protected Range2D<Rack.Slot> getTestRange() {
		// The range is resolved through the navigator on every call rather than being stored at
		// construction.
		return getNavigator().getRange(position1, position2);
	}

	@Override
	public String toString() {
		// The range text is never null, so omitNullValues can only drop a null containment.
		String range = position1 + "-" + position2;
		return MoreObjects.toStringHelper(RangeCondition.class)
				.add("containment", containment)
				.add("range", range)
				.omitNullValues()
				.toString();
	}

}
