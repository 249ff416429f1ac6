package com.milaren.core.api;

import com.milaren.core.state.StateVector;

/**
 * Anything that owns a state vector: a component, a group, the world or the system.
 */
public interface StateHolder {

	/**
	 * The kind of a state holder.
	 */
	public enum StateHolderType {
		COMPONENT, GROUP, WORLD, SYSTEM;

		public boolean isComponent() {
			return this == COMPONENT;
		}

		public boolean isGroup() {
			return this == GROUP;
		}

		public boolean isWorld() {
			return this == WORLD;
		}

		public boolean isSystem() {
			return this == SYSTEM;
		}
	}

	public final static StateHolderType STATE_COMPONENT = StateHolderType.COMPONENT;
	public final static StateHolderType STATE_GROUP = StateHolderType.GROUP;
	public final static StateHolderType STATE_WORLD = StateHolderType.WORLD;
	public final static StateHolderType STATE_SYSTEM = StateHolderType.SYSTEM;

	public StateHolderType getHolderType();

	public StateVector getStateVector();
}
