package com.milaren.core.frame.rack.behaviors.conditions;

import com.milaren.core.ComponentState;
import com.milaren.core.frame.rack.behaviors.RackDependant;

/**
 * A condition indicate if an action can be executed.
 */
public interface ICondition extends RackDependant {

	/**
	 * @return returns true if the <tt>comp</tt> fulfills the condition.
	 */
	public boolean test(ComponentState comp);

	/**
	 * Called before tests begin; cleanUp undoes it afterward.
	 */
	public void setUp();

	public void cleanUp();
}
