package com.milaren.core.frame.rack.behaviors.actions;

import com.milaren.core.ComponentState;
import com.milaren.core.frame.rack.behaviors.RackDependant;

/**
 * To execute actions on components in rack.
 */
public interface IAction extends RackDependant {

	/**
	 * Runs the action for the given component; implementations may need the rack controller set
	 * first.
	 */
	public void execute(ComponentState comp);

	/**
	 * The order specifies when the action is executed compared to other actions.
	 * An action with low order number is executed before an action with a higher number.
	 * The default value is 0 for actions which defines no order.
	 */
	public Integer getOrder();

	/**
	 * @see #getOrder()
	 */
	public void setOrder(Integer order);

	/**
	 * @see #setRackAction(boolean)
	 */
	public boolean isRackAction();

	/**
	 * Specifies that this action makes changes to the rack. Default value is false.
	 */
	public void setRackAction(boolean rackAction);
}
