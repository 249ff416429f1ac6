package com.milaren.core.api;

import com.milaren.core.connection.Connection;
import com.milaren.core.state.StateConstants;

/**
 * A state control whose value is a component taking part in a Connection.
 */
public interface Role extends StateControl {
	/**
	 * 
	 * @return returns the component that is currently associated with this Role
	 */
	public Component getComponentValue();

	/**
	 * @return the {@link Connection} this role belongs to
	 */
	public Connection getConnection();

	/**
	 * @return the {@link StateConstants.VarType} for this Role
	 */
	public StateConstants.VarType getVarType();

	/**
	 * Binds the given component to this role and returns whether the assignment was accepted.
	 */
	public boolean setComponent(Component component);
}
