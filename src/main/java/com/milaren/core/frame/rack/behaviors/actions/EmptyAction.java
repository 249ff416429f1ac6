/*
 * Null Object action whose execute changes nothing and only logs at info level, under a logger
 * named from a fixed prefix plus the simple class name.
 */
package com.milaren.core.frame.rack.behaviors.actions;

import com.milaren.core.ComponentState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entry in the Null Object pattern
 */
public class EmptyAction extends AbstractAction {
	private static final Logger logger = LoggerFactory.getLogger("com.milaren.rackcompleter."
			+ EmptyAction.class.getSimpleName());

	@Override
	public void execute(ComponentState comp) {
		logger.info("no action. Null Object pattern");
	}

	@Override
	public String toString() {
		return "EmptyAction [" + "no action. Null Object pattern" + "]";
	}
}
