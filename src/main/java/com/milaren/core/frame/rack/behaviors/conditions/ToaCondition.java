package com.milaren.core.frame.rack.behaviors.conditions;

import com.google.common.base.MoreObjects;
import com.milaren.core.ComponentState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/**
 * This condition returns true when the component is of one of the given types of actor.
 *
 */
public class ToaCondition extends AbstractCondition {

	private Collection<String> targetToas;

	public ToaCondition(String... toas) {
		// Copies the varargs into its own list so later changes to the caller's array do not
		// affect the condition.
		this.targetToas = new ArrayList<>(Arrays.asList(toas));
	}

	/**
	 * Matches if the component is any one of the given actor types; with no types given it never
	 * matches.
	 */
	@Override
	public boolean test(ComponentState comp) {
		for (String toa : targetToas) {
			if (comp.isTypeOfActor(toa)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("toas", targetToas)
				.toString();
	}

}
