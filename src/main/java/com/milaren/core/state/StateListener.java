package com.milaren.core.state;

import com.milaren.util.Selectable;

/**
 * Told when the value of a state control changes.
 */
public interface StateListener {

	/**
	 * @param source the control whose value changed
	 * @return false when the listener could not handle the change
	 */
	public boolean stateValueChanged(Selectable source);

	public String getID();
}
