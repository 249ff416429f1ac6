/*
 * Supplies role variables for a component, each bound to the component given at construction.
 */
package com.milaren.core.state.factory;

import com.milaren.core.ComponentState;
import com.milaren.core.StateVectorForComponent;
import com.milaren.core.proto.StateData;
import com.milaren.core.state.RoleVar;
import com.milaren.core.state.StateConstants;
import com.milaren.core.state.StateVar;
import com.milaren.core.state.StateVectorRules;
import com.milaren.core.state.role.SubcomponentVar;

/**
 * Makes the variables and controls of a component, including its role variables.
 */
public class StateVariableFactoryForComponent extends StateVariableFactory {

	private final ComponentState component;

	public StateVariableFactoryForComponent(StateVectorRules state, ComponentState component) {
		super(state);
		this.component = component;
	}

	@Override
	protected StateVar createRoleVar(StateData data) {
		// SUB data becomes a SubcomponentVar only when the rules object is a
		// StateVectorForComponent. Otherwise SUB, like ROLE and PARENT, gets a plain RoleVar.
		if (data.getVarType() == StateConstants.VarType.SUB && getState() instanceof StateVectorForComponent)
			return new SubcomponentVar((StateVectorForComponent) getState(), data, component);
		return new RoleVar(getState(), data, component);
	}
}
