/*
 * Adds four component kinds to the custom factory: typical insert, line insert, free insert and
 * pick-component controls, each built on the shared rules from getState(). Any other kind goes to
 * the base factory, which still makes shift and typical-id elements or returns null.
 */
package com.milaren.core.state.factory;

import com.milaren.core.ComponentState;
import com.milaren.core.proto.StateData;
import com.milaren.core.state.BaseControl;
import com.milaren.core.state.StateVectorRules;
import com.milaren.core.state.TypicalInsertControl;
import com.milaren.core.state.custom.InsertFreeControl;
import com.milaren.core.state.custom.LineInsertControl;
import com.milaren.core.state.custom.PickComponentControl;

/**
 * Makes the custom variables and controls of a component, including those that insert or pick components.
 */
public class CustomStateVariableFactoryForComponent extends CustomStateVariableFactory {

	public CustomStateVariableFactoryForComponent(StateVectorRules state, ComponentState component) {
		super(state);
	}

	@Override
	protected BaseControl create(String type, StateData data) {
		// The type arrives already lowercased from the base create(StateData), so these labels
		// must stay lowercase to match.
		switch (type) {
			case "typicalinsert":
				return new TypicalInsertControl(getState(), data);
			case "lineinsert":
				return new LineInsertControl(getState(), data);
			case "insertfree":
				return new InsertFreeControl(getState(), data);
			case "pickcomponent":
				return new PickComponentControl(getState(), data);
			default:
				return super.create(type, data);
		}
	}
}
