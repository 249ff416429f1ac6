package com.milaren.core;

import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.Component;
import com.milaren.core.connection.Connection;
import com.milaren.core.connection.Connection.ConnectionType;
import com.milaren.core.state.RoleVar;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The place of one component in the structure: its connections, its parent (the component that
 * holds it in a role), its master (the component it is placed at), its link owner and the
 * connections that lock it in place.
 */
public class StructuralComponent {

	private static final Logger logger = LoggerFactory.getLogger(StructuralComponent.class.getName());

	private final ComponentState owner;
	private final List<Connection> connections = new ArrayList<>();
	private Connection parentConnection = null;
	private Connection masterConnection = null;
	private Connection linkParentConnection = null;
	private final Set<Connection> lockingConnections = new LinkedHashSet<>();
	private boolean notDeleteOnDisconnectParent = false;

	public StructuralComponent(ComponentState owner) {
		this.owner = owner;
	}

	/*------------- connections -------------*/

	public void connect(Connection con) {
		if (connections.contains(con))
			return;
		connections.add(con);
		if (!con.isChild(owner))
			return;
		switch (con.getConnectionType()) {
		case SUB:
			parentConnection = con;
			masterConnection = con;
			break;
		case LINK:
		case SUBLINK:
			linkParentConnection = con;
			break;
		}
	}

	/**
	 * Removes the connection. A sub component that loses its parent is deleted with it, unless it
	 * disconnects itself (notDeleteOnDisconnectParent).
	 */
	public void disconnect(Connection con) {
		connections.remove(con);
		lockingConnections.remove(con);
		if (con == masterConnection)
			masterConnection = null;
		if (con == linkParentConnection)
			linkParentConnection = null;
		if (con == parentConnection) {
			parentConnection = null;
			if (!notDeleteOnDisconnectParent && !owner.isDeleting() && !owner.isResetting()) {
				logger.debug("sub component {} lost its parent, deleting it", owner);
				owner.delete();
			}
		}
	}

	public Connection getConnection(BaseComponent other) {
		for (Connection con : connections) {
			if (con.getOther(owner) == other)
				return con;
		}
		return null;
	}

	public Iterable<Connection> getConnections() {
		return new ArrayList<>(connections);
	}

	public void notDeleteOnDisconnectParent(boolean flag) {
		this.notDeleteOnDisconnectParent = flag;
	}

	/*------------- parent and children -------------*/

	public boolean hasParentConnection() {
		return parentConnection != null;
	}

	public Connection getParentConnection() {
		return parentConnection;
	}

	public boolean hasParent() {
		return parentConnection != null && parentConnection.getParent() != null;
	}

	public ComponentState getParentComponent() {
		return parentConnection == null ? null : parentConnection.getParent();
	}

	/**
	 * @return the role of the parent that holds this component, or null
	 */
	public RoleVar getParentVar() {
		if (parentConnection == null || !(parentConnection.getRole() instanceof RoleVar))
			return null;
		return (RoleVar) parentConnection.getRole();
	}

	/**
	 * @return the components this one holds in its roles
	 */
	public List<Component> getChildren() {
		List<Component> result = new ArrayList<>();
		for (Connection con : connections) {
			if (con.getConnectionType() == ConnectionType.SUB && con.isParent(owner))
				result.add(con.getChild());
		}
		return result;
	}

	public int getNumberOfChildren() {
		return getChildren().size();
	}

	/**
	 * @return the components placed at this one (it is their master)
	 */
	public List<ComponentState> getVisualChildren() {
		List<ComponentState> result = new ArrayList<>();
		for (Connection con : connections) {
			if (con.isParent(owner) && con.getChild().getStruct().getMasterConnection() == con)
				result.add(con.getChild());
		}
		return result;
	}

	/*------------- master -------------*/

	public boolean hasMaster() {
		return masterConnection != null;
	}

	public Connection getMasterConnection() {
		return masterConnection;
	}

	public ComponentState getMasterComponent() {
		return masterConnection == null ? null : masterConnection.getParent();
	}

	/**
	 * The component is no longer placed at its master, but stays connected.
	 */
	public void freeMaster(Connection con) {
		if (con == masterConnection)
			masterConnection = null;
	}

	public void clearMaster() {
		masterConnection = null;
	}

	/*------------- links -------------*/

	public void setLinkParentConnection(Connection con) {
		this.linkParentConnection = con;
	}

	public boolean hasLinkParent() {
		return getLinkParent() != null;
	}

	/**
	 * @return the link owner of the line this component is in, or null
	 */
	public ComponentState getLinkParent() {
		if (linkParentConnection == null)
			return null;
		if (linkParentConnection.getConnectionType() == ConnectionType.SUBLINK)
			return linkParentConnection.getParent();
		ComponentState previous = linkParentConnection.getParent();
		if (previous == owner)
			return null;
		return previous.getStruct().getLinkParent();
	}

	/**
	 * @return true if this component is the head of the line of a link owner
	 */
	public boolean isChildOfLinkOwner() {
		return linkParentConnection != null && linkParentConnection.getConnectionType() == ConnectionType.SUBLINK;
	}

	/**
	 * @return the heads of the lines this link owner holds
	 */
	public List<Component> getSubLinked() {
		List<Component> result = new ArrayList<>();
		for (Connection con : connections) {
			if (con.getConnectionType() == ConnectionType.SUBLINK && con.isParent(owner))
				result.add(con.getChild());
		}
		return result;
	}

	private boolean hasLink(boolean asParent) {
		for (Connection con : connections) {
			if (con.getConnectionType() == ConnectionType.LINK && (asParent ? con.isParent(owner) : con.isChild(owner)))
				return true;
		}
		return false;
	}

	public boolean isLinkMeshed() {
		return hasLink(true) || hasLink(false);
	}

	public boolean isRootOfLinkMesh() {
		return hasLink(true) && !hasLink(false);
	}

	public boolean isLeafOfLinkMesh() {
		return hasLink(false) && !hasLink(true);
	}

	/**
	 * Adds this component and every component linked to it, that is not in the list already.
	 */
	public void buildLinkMesh(List<ComponentBase> mesh) {
		if (!mesh.contains(owner))
			mesh.add(owner);
		for (Connection con : connections) {
			if (con.getConnectionType() != ConnectionType.LINK)
				continue;
			ComponentState other = con.getOther(owner);
			if (!mesh.contains(other))
				other.getStruct().buildLinkMesh(mesh);
		}
	}

	/*------------- locks -------------*/

	public void addXLockingConnection(Connection con) {
		lockingConnections.add(con);
	}

	/**
	 * @param con
	 *            the lock to remove, or null to remove all
	 */
	public void removeLockingConnection(Connection con) {
		if (con == null)
			lockingConnections.clear();
		else
			lockingConnections.remove(con);
	}

	public void copyXLockingConnections(StructuralComponent other) {
		lockingConnections.clear();
		lockingConnections.addAll(other.lockingConnections);
	}

	/**
	 * Drops the locks whose connection is no longer connected.
	 */
	public void updateXLockingConnections() {
		lockingConnections.removeIf(con -> !con.isConnected());
	}

	public boolean isXLocked() {
		return !lockingConnections.isEmpty();
	}

	public void dispose() {
		connections.clear();
		lockingConnections.clear();
		parentConnection = null;
		masterConnection = null;
		linkParentConnection = null;
	}
}
