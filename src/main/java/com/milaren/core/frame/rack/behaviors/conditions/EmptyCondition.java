/*
 * Null Object condition whose test rejects every component and logs at info level each time. It
 * uses the same fixed logger-name prefix as EmptyAction and EmptyRestrictionCondition.
 */
package com.milaren.core.frame.rack.behaviors.conditions;

import com.milaren.core.ComponentState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmptyCondition extends AbstractCondition {
	private static final Logger logger = LoggerFactory.getLogger("com.milaren.rackcompleter."
			+ EmptyCondition.class.getSimpleName());


	@Override
	public boolean test(ComponentState comp) {
		logger.info("always false condition. Null Object pattern");
		return false;
	}

	@Override
	public String toString() {
		return "EmptyCondition [" +
				"always false condition. Null Object pattern" +
				"]";
	}
}
