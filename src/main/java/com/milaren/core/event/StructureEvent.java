package com.milaren.core.event;

import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.Component;

/**
 * A component was added or removed, connected or disconnected, or joined or left a group.
 */
public class StructureEvent {

	private final Component component;
	private final BaseComponent other;

	/**
	 * @param component
	 *            the component the change is about (the child of a connection)
	 * @param other
	 *            the parent of a connection or the group, may be null
	 */
	public StructureEvent(Component component, BaseComponent other) {
		this.component = component;
		this.other = other;
	}

	public Component getComponent() {
		return component;
	}

	public BaseComponent getOther() {
		return other;
	}

	@Override
	public String toString() {
		return "StructureEvent(" + component + ", " + other + ")";
	}
}
