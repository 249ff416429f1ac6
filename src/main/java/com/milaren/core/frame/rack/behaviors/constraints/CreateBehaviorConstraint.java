package com.milaren.core.frame.rack.behaviors.constraints;

import com.milaren.core.ComponentState;
import com.milaren.core.frame.rack.behaviors.Border;
import com.milaren.core.frame.rack.behaviors.ConstraintRackBehavior;
import com.milaren.core.frame.rack.behaviors.conditions.AbstractRangeCondition.RangeContainment;
import com.milaren.core.frame.rack.behaviors.conditions.RelativeRangeCondition;

/**
 * While established on a component, adds to the rack a behavior of its own (with the component as
 * its source): the elements standing fully right of the component cannot be deleted. Taking the
 * constraint off removes that behavior again.
 */
public class CreateBehaviorConstraint extends AbstractConstraint {

	@Override
	public void establish(ComponentState comp) {
		super.establish(comp);
		RelativeRangeCondition right = new RelativeRangeCondition(RangeContainment.FULLY_CONTAINED, comp, Border.RIGHT);
		getRackController().getBehaviorManager().addBehavior(
				new ConstraintRackBehavior(right, new PreventDeletionConstraint()), comp);
	}

	@Override
	public void unestablish(ComponentState comp) {
		getRackController().getBehaviorManager().removeBehaviors(comp);
		super.unestablish(comp);
	}

	@Override
	public String toString() {
		return "CreateBehaviorConstraint []";
	}
}
