package com.milaren.core.frame.rack.behaviors.conditions;

import com.milaren.core.ComponentState;
import com.milaren.core.frame.rack.RackController;
import com.milaren.core.frame.rack.behaviors.RackDependant;

import java.util.Arrays;
import java.util.Collection;

/**
 * Compound condition that is based on multiple conditions of type {@link ICondition}.
 */
public class CompoundCondition extends AbstractCondition {
	/**
	 * Fixed-size list backing the given array; with no conditions test is true.
	 */
	private Collection<ICondition> conditions;

	/**
	 * Compound condition which is true if <i>all</i> of the inner conditions are true.
	 */
	public CompoundCondition(ICondition... conditions) {
		this.conditions = Arrays.asList(conditions);
	}

	@Override
	public boolean test(ComponentState comp) {
		// Stops at the first failing condition; later ones are not evaluated.
		for (ICondition cond : conditions) {
			if (!cond.test(comp)) {
				return false;
			}
		}

		return true;
	}


	@Override
	public String toString() {
		return conditions.toString();
	}


	@Override
	public void setRackController(RackController ctr) {
		// Forwards the controller to every inner condition so each can reach the rack.
		for (RackDependant rd : conditions) {
			rd.setRackController(ctr);
		}
	}

	@Override
	public void setUp() {
		conditions.forEach(ICondition::setUp);
	}

	@Override
	public void cleanUp() {
		conditions.forEach(ICondition::cleanUp);
	}
}
