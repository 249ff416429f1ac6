package com.milaren.core.frame.rack.behaviors;

import com.milaren.core.frame.rack.RackController;
import com.milaren.core.frame.rack.behaviors.conditions.ICondition;
import com.milaren.core.frame.rack.behaviors.constraints.IConstraint;

/**
 * Establishes a constraint on each component of the rack while the condition holds for it, and
 * takes it off again when the condition stops holding.
 */
public class ConstraintRackBehavior extends RackBehavior {

	private final ICondition condition;
	private final IConstraint constraint;

	public ConstraintRackBehavior(ICondition condition, IConstraint constraint) {
		this.condition = condition;
		this.constraint = constraint;
	}

	@Override
	void setRackController(RackController rackController) {
		condition.setRackController(rackController);
		constraint.setRackController(rackController);
	}

	public ICondition getCondition() {
		return condition;
	}

	public IConstraint getConstraint() {
		return constraint;
	}

	@Override
	public String toString() {
		return "ConstraintRackBehavior [condition=" + condition + ", constraint=" + constraint + "]";
	}
}
