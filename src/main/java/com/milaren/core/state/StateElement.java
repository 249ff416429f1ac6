package com.milaren.core.state;

import com.milaren.core.GenericComponent;
import com.milaren.core.proto.StateData;
import com.milaren.util.Selectable;

/**
 * An element of a state vector (a variable or a control), made from its state data in the model.
 */
public abstract class StateElement implements Selectable {

	private final StateVector state;
	private final StateData data;
	private boolean initiated = false;

	protected StateElement(StateVector state, StateData data) {
		this.state = state;
		this.data = data;
	}

	@Override
	public String getID() {
		return data.getID();
	}

	public String getName() {
		String name = data.getName();
		return name == null ? getID() : name;
	}

	public StateData getData() {
		return data;
	}

	public StateVector getState() {
		return state;
	}

	public GenericComponent getHolder() {
		return state == null ? null : state.getHolder();
	}

	/**
	 * @return the id of the holder and of the element, e.g. "A1.color"
	 */
	public String getFullID() {
		GenericComponent holder = getHolder();
		return holder == null ? getID() : holder.getID() + "." + getID();
	}

	public abstract StateConstants.ValueType getValueType();

	/**
	 * Called once all elements and rule systems of the state vector exist.
	 */
	public void init() {
		initiated = true;
	}

	public boolean isInitiated() {
		return initiated;
	}

	@Override
	public String toString() {
		return getFullID();
	}
}
