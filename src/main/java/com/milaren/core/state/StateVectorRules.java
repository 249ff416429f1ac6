package com.milaren.core.state;

import com.milaren.core.ComponentState;

import java.util.Collection;

/**
 * A state vector as the factories and rule systems build it: variables, controls and rule systems are added,
 * and the components of a group depend on its rules.
 */
public interface StateVectorRules extends StateVector {

	public void addVariable(StateVar var);

	public void addControl(BaseControl control);

	public void addRuleSystem(RuleSystemHandle handle);

	public Collection<StateVar> getStateVariables();

	public Collection<RoleVar> getRoleVariables();

	public Collection<BaseControl> getControls();

	public void addDependantComponent(ComponentState component);

	public void removeDependantComponent(ComponentState component);
}
