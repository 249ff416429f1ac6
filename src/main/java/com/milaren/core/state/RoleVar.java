package com.milaren.core.state;

import com.milaren.core.ComponentState;
import com.milaren.core.api.Component;
import com.milaren.core.api.Role;
import com.milaren.core.api.StateValue;
import com.milaren.core.connection.Connection;
import com.milaren.core.proto.StateData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A variable whose value is a component taking part in a connection of its owner; the value is the type of
 * the component.
 */
public class RoleVar extends StateVar implements Role {

	private static final Logger logger = LoggerFactory.getLogger(RoleVar.class);

	private final ComponentState owner;
	private Component component;
	private Connection connection;

	public RoleVar(StateVector state, StateData data, ComponentState owner) {
		super(state, data);
		this.owner = owner;
	}

	@Override
	public StateConstants.ValueType getFixedValueType() {
		return StateConstants.ValueType.VAL_COMPONENT;
	}

	public ComponentState getOwner() {
		return owner;
	}

	/**
	 * @return the kind of connection the role stands for; a plain role names none
	 */
	public Connection.ConnectionType getConnectionType() {
		return null;
	}

	@Override
	public Component getComponentValue() {
		return component;
	}

	@Override
	public Connection getConnection() {
		return connection;
	}

	@Override
	public boolean setComponent(Component comp) {
		if (comp == null) {
			unsetValue();
			return true;
		}
		StateValue type = getDomainValue(comp.getTypeID());
		if (type == null) {
			logger.warn("components of type '{}' cannot take the role {}", comp.getTypeID(), this);
			return false;
		}
		Component old = component;
		component = comp;
		if (!setValue(type, ValueStatus.USER)) {
			component = old;
			return false;
		}
		connection = owner == null ? null : owner.getConnection(comp);
		return true;
	}

	@Override
	protected void processUnset() {
		component = null;
		connection = null;
		super.processUnset();
	}
}
