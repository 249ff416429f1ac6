package com.milaren.core.state;

import com.milaren.core.ComponentState;
import com.milaren.core.api.Component;
import com.milaren.core.api.Role;
import com.milaren.core.api.StateValue;
import com.milaren.core.connection.Connection;
import com.milaren.core.connection.ConnectionFactory;
import com.milaren.core.frame.LineController;
import com.milaren.core.proto.ComponentType;
import com.milaren.core.proto.StateData;
import com.milaren.core.state.domain.DiscreteDomain;
import com.milaren.core.state.domain.StateDomain;

import java.util.ArrayList;
import java.util.List;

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
	private StateDomain typeDomain;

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
	 * @return the kind of connection the role stands for: the sub-link role of a line owner links
	 *         the head of its line, the next role of a line member links the next member; a plain
	 *         role names none
	 */
	public Connection.ConnectionType getConnectionType() {
		ComponentState lineOwner = owner == null ? null : (ComponentState) owner.getLineOwner();
		LineController line = lineOwner == null ? null : lineOwner.getLineController(null);
		if (line != null && lineOwner == owner && getID().equals(line.getSubLinkRoleId()))
			return Connection.ConnectionType.SUBLINK;
		if (line != null && lineOwner != owner && getID().equals(line.getNextRoleId()))
			return Connection.ConnectionType.LINK;
		return null;
	}

	/**
	 * The domain data names component types by id; the role holds the model's types themselves,
	 * whose sizes and types of actor the frame constraints read.
	 */
	@Override
	public StateDomain getDomainObject() {
		StateDomain named = super.getDomainObject();
		if (owner == null || named.isDynamic())
			return named;
		if (typeDomain == null) {
			List<StateValue> types = new ArrayList<>();
			for (StateValue v : named.getList()) {
				ComponentType type = owner.getWorld().getDatamgr().getModel().getComponentType(v.getID());
				types.add(type == null ? v : type);
			}
			typeDomain = new DiscreteDomain(this, new StateValueSet(types, named.isDiscrete()));
		}
		return typeDomain;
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
		if (owner != null && comp instanceof ComponentState && owner.getConnection(comp) == null) {
			// the component joins the owner through this role; the connection sets it back here
			return new ConnectionFactory().create(owner, (ComponentState) comp, this).connect();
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
