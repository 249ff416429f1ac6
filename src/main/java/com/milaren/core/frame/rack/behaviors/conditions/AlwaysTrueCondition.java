/*
 * Condition that accepts every component; its toString prints only the class name through Guava's
 * MoreObjects helper.
 */
package com.milaren.core.frame.rack.behaviors.conditions;

import com.google.common.base.MoreObjects;
import com.milaren.core.ComponentState;

public class AlwaysTrueCondition extends AbstractCondition {
	@Override
	public boolean test(ComponentState comp) {
		return true;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(AlwaysTrueCondition.class).toString();
	}

}
