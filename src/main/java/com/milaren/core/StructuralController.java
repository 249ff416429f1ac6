package com.milaren.core;

import com.milaren.core.api.Component;
import com.milaren.core.api.Role;
import com.milaren.core.connection.Connection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Takes a component out of the structure when it is deleted: its sub components are deleted
 * with it, its other connections are disconnected and the roles that held it are cleared.
 * Subclasses keep lines whole (preDelete and postDelete).
 */
public class StructuralController {

	private static final Logger logger = LoggerFactory.getLogger(StructuralController.class.getName());

	private final ComponentBase owner;
	protected final StructuralComponent struct;

	public StructuralController(ComponentBase owner) {
		this.owner = owner;
		this.struct = owner.getStruct();
	}

	protected final ComponentState getOwner() {
		return (ComponentState) owner;
	}

	protected void preDelete() {
	}

	protected void postDelete() {
	}

	public final void delete() {
		preDelete();
		for (Component child : struct.getChildren()) {
			((ComponentBase) child).delete();
		}
		for (Connection con : struct.getConnections()) {
			if (!con.isConnected())
				continue;
			Role role = con.getRole();
			con.disconnect();
			if (role != null && !role.isNone() && role.getComponentValue() == con.getChild()) {
				logger.trace("clearing role {} that held {}", role.getID(), con.getChild());
				role.unsetValue();
			}
		}
		postDelete();
	}
}
