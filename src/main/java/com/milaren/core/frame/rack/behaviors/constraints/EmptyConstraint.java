/*
 * Stands in where a real constraint would otherwise be null. establish and unestablish change
 * nothing and only write an info log, and the rack controller is merely stored.
 */
package com.milaren.core.frame.rack.behaviors.constraints;

import com.milaren.core.ComponentState;
import com.milaren.core.frame.rack.RackController;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements null object pattern. Empty constraint can be used where null otherwise would have been used.
 */
public final class EmptyConstraint implements IConstraint {

	/**
	 * The logger name is a fixed prefix plus the simple class name, not the class's own package
	 * name.
	 */
	private static final Logger logger = LoggerFactory
			.getLogger("com.milaren.rackcompleter." + EmptyConstraint.class.getSimpleName());

	private RackController ctr;

	@Override
	public void setRackController(RackController ctr) {
		this.ctr = ctr;
	}

	@Override
	public void establish(ComponentState comp) {
		logger.info("no constraint. Null Object pattern");
	}

	@Override
	public void unestablish(ComponentState comp) {
		logger.info("no constraint. Null Object pattern");
	}

	@Override
	public String toString() {
		return "EmptyConstraint [no constraint. Null Object pattern]";
	}

}
