/*
 * Null Object restriction condition that rejects every position and logs at info level on each
 * test. It implements IRestrictionCondition directly instead of extending a condition base class,
 * so it keeps its own controller field set by setRackController.
 */
package com.milaren.core.frame.rack.behaviors.conditions;

import com.milaren.core.frame.rack.Position;
import com.milaren.core.frame.rack.RackController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmptyRestrictionCondition implements IRestrictionCondition {
	private static final Logger logger = LoggerFactory.getLogger("com.milaren.rackcompleter."
			+ EmptyRestrictionCondition.class.getSimpleName());


	private RackController ctr;

	@Override
	public void setRackController(RackController ctr) {
		this.ctr = ctr;
	}

	@Override
	public boolean test(Position position) {
		logger.info("always false condition. Null Object pattern");
		return false;
	}

	@Override
	public String toString() {
		return "EmptyRestrictionCondition [" +
				"always false condition. Null Object pattern" +
				"]";
	}
}
