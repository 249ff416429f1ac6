package com.milaren.core.event;

/**
 * Receives the state events of all variables of a configuration.
 */
public interface StateListener {

	public void stateChange(StateEvent e);
}
