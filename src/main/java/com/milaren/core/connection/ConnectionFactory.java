package com.milaren.core.connection;

import com.milaren.core.ComponentState;
import com.milaren.core.StateVectorForComponent;
import com.milaren.core.state.RoleVar;

/**
 * Makes the connection between a parent and a child through a role of the parent.
 */
public class ConnectionFactory {

	/**
	 * Makes a connection through the first free role of the parent that may hold the child's
	 * type.
	 * 
	 * @throws IllegalArgumentException
	 *             if the parent has no such role
	 */
	public Connection create(ComponentState parent, ComponentState child) {
		for (RoleVar role : ((StateVectorForComponent) parent.getStateVector()).getRoleVariables()) {
			if (role.isNone() && role.isLegalValue(child.getTypeID())) {
				return create(parent, child, role);
			}
		}
		throw new IllegalArgumentException("no free role on " + parent + " for " + child);
	}

	/**
	 * Makes a connection through the given role, of the role's connection type.
	 */
	public Connection create(ComponentState parent, ComponentState child, RoleVar role) {
		return new Connection(parent, child, role, role.getConnectionType());
	}
}
