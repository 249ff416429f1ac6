package com.milaren.core.state;

import com.milaren.core.GenericComponent;
import com.milaren.core.api.Role;
import com.milaren.core.api.StateControl;
import com.milaren.core.api.StateHolder;

import java.util.Collection;

/**
 * The state variables, controls and rule systems of one state holder (a component, a group, the world...).
 */
public interface StateVector {

	public GenericComponent getHolder();

	public StateHolder.StateHolderType getHolderType();

	/**
	 * @return the state variable with the id, or null
	 */
	public StateVar getVar(String id);

	public boolean existVar(String id);

	/**
	 * @return the public control or variable with the id, or null
	 */
	public StateControl getControl(String id);

	/**
	 * @return the control or variable with the id, public or not, or null
	 */
	public StateControl getControlNonPublic(String id);

	/**
	 * @return true if a public control or variable has the id
	 */
	public boolean isAvailable(String id);

	public boolean isAvailableNonPublic(String id);

	/**
	 * @return the role variable with the id, or null
	 */
	public Role getRole(String id);

	/**
	 * @return the public controls and variables
	 */
	public Collection<StateControl> getPublicList();

	public Collection<RuleSystemHandle> getRuleSystemHandles();

	/**
	 * @return the handle of the rule system with the id, or null
	 */
	public RuleSystemHandle getRuleHandle(String id);
}
