package com.milaren.core.frame.rack.behaviors.constraints;

import com.milaren.core.ComponentState;
import com.milaren.core.frame.rack.RackController;
import com.milaren.core.frame.rack.RackNavigator;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the constraints: keeps the rack controller and, for each component the constraint is
 * established on, the data it needs to take it off again.
 */
public abstract class AbstractConstraint implements IConstraint {

	private RackController rackController;
	private final Map<ComponentState, Object> constraintData = new HashMap<>();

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
	public void establish(ComponentState comp) {
	}

	/** Forgets the data kept for the component. */
	@Override
	public void unestablish(ComponentState comp) {
		constraintData.remove(comp);
	}

	protected void setConstraintData(ComponentState comp, Object data) {
		constraintData.put(comp, data);
	}

	@SuppressWarnings("unchecked")
	protected <T> T getConstraintData(ComponentState comp) {
		return (T) constraintData.get(comp);
	}
}
