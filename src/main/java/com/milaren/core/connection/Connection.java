package com.milaren.core.connection;

import com.milaren.core.ComponentBase;
import com.milaren.core.ComponentState;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.Role;
import com.milaren.core.connection.plug.Plug;
import com.milaren.core.connection.plug.Plugger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The link between a parent component, through one of its roles, and a child component. A SUB
 * connection makes the child a sub component of the parent, placed at the parent's plug of the
 * role (the parent is the child's master); a LINK connection chains the child after the parent;
 * a SUBLINK connection makes the child the head of the line of its link owner.
 */
public class Connection {

	private static final Logger logger = LoggerFactory.getLogger(Connection.class.getName());

	public enum ConnectionType {
		SUB, LINK, SUBLINK
	}

	private final ComponentState parent;
	private final ComponentState child;
	private final Role role;
	private final ConnectionType type;
	private boolean connected = false;

	/**
	 * @param role
	 *            the role of the parent that holds the child, may be null
	 * @param type
	 *            the kind of connection; null (a plain role) is SUB
	 */
	public Connection(ComponentState parent, ComponentState child, Role role, ConnectionType type) {
		this.parent = parent;
		this.child = child;
		this.role = role;
		this.type = type == null ? ConnectionType.SUB : type;
	}

	/**
	 * Joins the two components and tells the listeners of both.
	 * 
	 * @return false if it was connected already
	 */
	public boolean connect() {
		if (connected) {
			logger.warn("already connected : {}", this);
			return false;
		}
		connected = true;
		parent.connect(this);
		child.connect(this);
		if (role != null && role.getComponentValue() != child && !role.setComponent(child)) {
			logger.warn("the role {} refused {}, connection undone", role.getID(), child);
			child.disconnect(this);
			parent.disconnect(this);
			connected = false;
			return false;
		}
		parent.fireConnectionEvent(parent, child);
		child.fireConnectionEvent(parent, child);
		return true;
	}

	/**
	 * Separates the two components and tells the listeners of both.
	 * 
	 * @return false if it was not connected
	 */
	public boolean disconnect() {
		if (!connected) {
			logger.warn("not connected : {}", this);
			return false;
		}
		connected = false;
		if (role != null && role.getComponentValue() == child)
			role.unsetValue();
		child.disconnect(this);
		parent.disconnect(this);
		return true;
	}

	public boolean isConnected() {
		return connected;
	}

	public ConnectionType getConnectionType() {
		return type;
	}

	/**
	 * @return the role of the parent that holds the child, or null
	 */
	public Role getRole() {
		return role;
	}

	public ComponentState getParent() {
		return parent;
	}

	public ComponentState getChild() {
		return child;
	}

	public ComponentBase getParentAsComponent() {
		return parent;
	}

	public ComponentBase getChildAsComponent() {
		return child;
	}

	public boolean isChild(BaseComponent component) {
		return child == component;
	}

	public boolean isParent(BaseComponent component) {
		return parent == component;
	}

	/**
	 * @return the component at the other end
	 */
	public ComponentState getOther(BaseComponent component) {
		return component == parent ? child : parent;
	}

	/**
	 * A geometric connection places the child at the parent: the parent is its master.
	 */
	public boolean isGeometric() {
		return type == ConnectionType.SUB;
	}

	/**
	 * @return true: the child cannot be moved away from the plug
	 */
	public boolean isMobilityFixed() {
		return true;
	}

	/**
	 * @return the plug of the parent, named after the role
	 */
	public Plug getMasterPlug() {
		Plugger plugger = parent.getPlugger();
		return plugger.getPlug(role == null ? Plugger.MASTER_PLUG : role.getID());
	}

	/**
	 * @return the plug of the child it is connected by
	 */
	public Plug getSlavePlug() {
		return child.getPlugger().getPlug(Plugger.MASTER_PLUG);
	}

	@Override
	public String toString() {
		return "Connection(" + type + ": " + parent + (role == null ? "" : ":" + role.getID()) + " -> " + child
				+ ")";
	}
}
