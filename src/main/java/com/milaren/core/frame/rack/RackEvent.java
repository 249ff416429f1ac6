package com.milaren.core.frame.rack;

import com.milaren.core.ComponentState;
import com.milaren.core.frame.rack.behaviors.BehaviorManager.BehaviorTrigger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * A change of a rack: what happened (the trigger), to which components, in which rack.
 */
public class RackEvent {

	private final BehaviorTrigger trigger;
	private final Collection<ComponentState> components;
	private final ComponentState owner;

	public RackEvent(BehaviorTrigger trigger, ComponentState component, ComponentState owner) {
		this(trigger, Collections.singletonList(component), owner);
	}

	public RackEvent(BehaviorTrigger trigger, Collection<ComponentState> components, ComponentState owner) {
		this.trigger = trigger;
		this.components = new ArrayList<>(components);
		this.owner = owner;
	}

	public BehaviorTrigger getTrigger() {
		return trigger;
	}

	/** The components the event is about. */
	public Collection<ComponentState> getComponents() {
		return components;
	}

	/** The rack component. */
	public ComponentState getOwner() {
		return owner;
	}

	@Override
	public String toString() {
		return "RackEvent[" + trigger + ", " + components + "]";
	}
}
