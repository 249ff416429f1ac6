package com.milaren.core.frame.rack.behaviors.conditions;

import com.milaren.core.frame.rack.Position;
import com.milaren.core.frame.rack.behaviors.RackDependant;

/**
 * A condition indicate if an action can be executed.
 */
public interface IRestrictionCondition extends RackDependant {

	/**
	 * @return returns true if the position <tt>p</tt> fulfills the condition.
	 */
	public boolean test(Position p);

}
