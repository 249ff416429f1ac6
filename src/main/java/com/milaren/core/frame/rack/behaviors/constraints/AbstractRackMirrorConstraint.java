/*
 * Couples a source state variable to a target variable on each constrained component through one
 * mirror constraint with intersected legal values. Subclasses choose the target through
 * getTargetStateVar. establish stores that target as per-component data, and unestablish removes
 * the constraint from the stored variable instead of asking the subclass again.
 */
package com.milaren.core.frame.rack.behaviors.constraints;

import com.milaren.core.ComponentState;
import com.milaren.core.proto.ConstraintData;
import com.milaren.core.state.MirrorConstraint;
import com.milaren.core.state.RuleSystemHandler;
import com.milaren.core.state.StateVar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mirror constraint from a source variable onto a target variable of each constrained component,
 * with legal values intersected.
 *
 */
public abstract class AbstractRackMirrorConstraint extends AbstractConstraint {

	private static final Logger logger = LoggerFactory.getLogger(AbstractRackMirrorConstraint.class);

	private MirrorConstraint constraint;

	public AbstractRackMirrorConstraint(StateVar source) {
		ConstraintData data = buildConstraintData();
		// One constraint instance is built here and shared by every component this object is
		// established on.
		constraint = RuleSystemHandler.createMirrorConstraint(source, data);
	}

	@Override
	public void unestablish(ComponentState comp) {
		// Taken from the data saved in establish, and read before the superclass call.
		StateVar target = getConstraintData(comp);
		super.unestablish(comp);

		// When no variable was stored for the component, only a warning is logged.
		if (target == null) {
			logger.warn("stateVar is null for the component {}", comp);
			return;
		}

		target.removeConstraint(constraint);
	}

	@Override
	public void establish(ComponentState comp) {
		super.establish(comp);

		// A null target stops establish before anything is stored or attached.
		StateVar target = getTargetStateVar(comp);

		if (target == null) {
			logger.warn("stateVar is null for the component {}", comp);
			return;
		}

		setConstraintData(comp, target);

		target.addConstraint(constraint);
	}

	private ConstraintData buildConstraintData() {
		ConstraintData data = new ConstraintData();
		data.setIntersectLegals(true);
		return data;
	}

	/**
	 * Returns the target state variable of the given component.
	 */
	public abstract StateVar getTargetStateVar(ComponentState comp);

}
