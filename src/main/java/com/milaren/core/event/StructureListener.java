package com.milaren.core.event;

/**
 * Receives the structural changes of a component or of the whole configuration.
 */
public interface StructureListener {

	public void addedComponent(StructureEvent e);

	public void removedComponent(StructureEvent e);

	public void addedConnection(StructureEvent e);

	public void removedConnection(StructureEvent e);

	public void addedComponentToGroup(StructureEvent e);

	public void removedComponentFromGroup(StructureEvent e);
}
