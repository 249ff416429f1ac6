package com.milaren.core.frame.rack.behaviors;

import com.milaren.core.frame.rack.RackController;
import com.milaren.core.frame.rack.behaviors.actions.IAction;
import com.milaren.core.frame.rack.behaviors.conditions.AlwaysTrueCondition;
import com.milaren.core.frame.rack.behaviors.conditions.ICondition;

/**
 * Runs an action on a component when a rack event of a compatible trigger comes and the condition
 * holds for the component.
 */
public class ActionRackBehavior extends RackBehavior {

	private final BehaviorManager.BehaviorTrigger trigger;
	private final ICondition condition;
	private final IAction action;

	/** An action that runs on every event of the trigger. */
	public ActionRackBehavior(BehaviorManager.BehaviorTrigger trigger, IAction action) {
		this(trigger, new AlwaysTrueCondition(), action);
	}

	public ActionRackBehavior(BehaviorManager.BehaviorTrigger trigger, ICondition condition, IAction action) {
		this.trigger = trigger;
		this.condition = condition;
		this.action = action;
	}

	@Override
	void setRackController(RackController rackController) {
		condition.setRackController(rackController);
		action.setRackController(rackController);
	}

	public BehaviorManager.BehaviorTrigger getTrigger() {
		return trigger;
	}

	public ICondition getCondition() {
		return condition;
	}

	public IAction getAction() {
		return action;
	}

	@Override
	public String toString() {
		return "ActionRackBehavior [trigger=" + trigger + ", condition=" + condition + ", action=" + action + "]";
	}
}
