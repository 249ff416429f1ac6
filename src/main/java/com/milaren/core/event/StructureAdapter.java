package com.milaren.core.event;

/**
 * A StructureListener that ignores every event; override the ones of interest.
 */
public class StructureAdapter implements StructureListener {

	@Override
	public void addedComponent(StructureEvent e) {
	}

	@Override
	public void removedComponent(StructureEvent e) {
	}

	@Override
	public void addedConnection(StructureEvent e) {
	}

	@Override
	public void removedConnection(StructureEvent e) {
	}

	@Override
	public void addedComponentToGroup(StructureEvent e) {
	}

	@Override
	public void removedComponentFromGroup(StructureEvent e) {
	}
}
