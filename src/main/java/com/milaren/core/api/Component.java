/*
 * Extends BaseComponent with a component's place in the structure: its parent, links, ancestry,
 * children and descendants, role, master, connections and cluster. It adds ways to disconnect a
 * role, check whether deletion is allowed and navigate a role path. It also lets
 * StructureListeners be added and removed.
 */
package com.milaren.core.api;

import com.milaren.core.GenericComponent;
import com.milaren.core.connection.Connection;
import com.milaren.core.event.StructureListener;

import java.util.Collection;
import java.util.List;

/**
 * A component of the configuration with its place in the structure: parent, children, links,
 * master and connections.
 */
public interface Component extends BaseComponent {

	public boolean isChild();

	public boolean isSublinked();

	/**
	 * Typed as BaseComponent, so the parent may be the world or a group, not only another
	 * component.
	 */
	public BaseComponent getParent();

	public String getParentID();

	public GenericComponent getLinkParent();

	public List<Component> getLinkMesh();

	public boolean isAncestor(BaseComponent ancestor);

	public BaseComponent getStructuralRoot();

	public BaseComponent getGeometricRoot();

	public List<Component> getChildren();

	public List<Component> getDescendants();

	public String getRole();

	public String getRolePath();

	public GenericComponent getMaster();

	public Connection getConnection(BaseComponent other);

	public Iterable<Connection> getConnections();

	public boolean disconnectRole(String role);

	public boolean canDelete();

	public void addStructureListener(StructureListener listener);

	public void removeStructureListener(StructureListener listener);

	public boolean isCluster();

	public Collection<Component> getClusterComponents();

	public GenericComponent navigateRolePath(String rolepath, boolean required);
}
