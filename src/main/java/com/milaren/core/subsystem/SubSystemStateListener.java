/*
 * Marks the subsystem controller dirty, and so sets its job status to pending, whenever a state
 * change is reported, whatever its source. The variable id is used only to name the listener.
 */
package com.milaren.core.subsystem;

import com.milaren.core.state.StateListener;
import com.milaren.util.Selectable;

public class SubSystemStateListener implements StateListener {

	private final String variableId;
	private final SubSystemController controller;

	public SubSystemStateListener(String variableId,
			SubSystemController controller) {

		this.variableId = variableId;
		this.controller = controller;
	}

	@Override
	public boolean stateValueChanged(Selectable source) {
		controller.setIsDirty(true);
		return true;
	}

	@Override
	public String getID() {
		return "Listener for " + variableId;
	}

}
