/*
 * Builds its test range from the current placement of another component, the source. It looks up
 * the source's rack element and its slot range. For the RIGHT border it then asks the navigator
 * for the range to the right of the source's last column. The superclass applies the containment
 * mode to whatever range is returned here.
 */
package com.milaren.core.frame.rack.behaviors.conditions;

import com.google.common.base.MoreObjects;
import com.milaren.core.ComponentState;
import com.milaren.core.frame.rack.Rack;
import com.milaren.core.frame.rack.RackElement;
import com.milaren.core.frame.rack.Range2D;
import com.milaren.core.frame.rack.behaviors.Border;
import com.milaren.core.frame.rack.behaviors.ComponentDependant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RelativeRangeCondition extends AbstractRangeCondition implements ComponentDependant {

	private static final Logger logger = LoggerFactory.getLogger(RelativeRangeCondition.class);

	private final Border sourceBorder;
	private final ComponentState source;

	public RelativeRangeCondition(RangeContainment containment, ComponentState source, Border sourceBorder) {
		super(containment);
		this.source = source;
		this.sourceBorder = sourceBorder;
	}

	@Override
	protected Range2D<Rack.Slot> getTestRange() {
		// A source that is not among the rack components yields the empty range rather than null.
		if (!getRackController().getRackComponents().contains(source)) {
			return Range2D.EMPTY_RANGE;
		}

		RackElement sourceElm = getRackController().getRackElement(source);
		// A source that is listed among the rack components but has no rack element yields null,
		// unlike the empty range above.
		if (sourceElm == null) {
			return null;
		}

		return getRelativeRange(sourceElm, sourceBorder);
	}

	private Range2D<Rack.Slot> getRelativeRange(RackElement element, Border border) {
		Range2D<Rack.Slot> compRange = getNavigator().getRange(element);
		Range2D<Rack.Slot> testRange;

		switch (border) {
			case RIGHT:
				testRange = getNavigator().rightRange(compRange.lastCol());
				break;

			// Only RIGHT is handled; every other border is logged as an error and gives null.
			default:
				logger.error("Not implemented for: " + border);
				testRange = null;
				break;
		}
		return testRange;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(RelativeRangeCondition.class)
				.add("containment", containment)
				.add("source", source)
				.add("sourceBorder", sourceBorder)
				.toString();
	}

}
