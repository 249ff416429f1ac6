package com.milaren.core.frame.rack.behaviors.conditions;

import com.milaren.core.frame.rack.RackController;
import com.milaren.core.frame.rack.RackNavigator;

/**
 * Base of the conditions: keeps the rack controller; setting up and cleaning up do nothing
 * unless a condition needs it.
 */
public abstract class AbstractCondition implements ICondition {

	private RackController rackController;

	@Override
	public void setRackController(RackController rackController) {
		this.rackController = rackController;
	}

	protected RackController getRackController() {
		return rackController;
	}

	protected RackNavigator getNavigator() {
		return rackController.getNavigator();
	}

	@Override
	public void setUp() {
	}

	@Override
	public void cleanUp() {
	}
}
