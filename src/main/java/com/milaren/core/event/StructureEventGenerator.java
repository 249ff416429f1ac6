/*
 * Broadcasts structural changes to registered listeners. Each fire method wraps its arguments in
 * one StructureEvent, with the changed component first and the parent or group as the other side.
 * It passes that event to every listener in registration order. A listener that throws an
 * Exception is logged and does not stop delivery to the rest.
 */
package com.milaren.core.event;

import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.Component;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds structure listeners and sends them the structural events.
 */
public class StructureEventGenerator {

	private static final Logger logger = LoggerFactory.getLogger(StructureEventGenerator.class.getName());

	/**
	 * The copy-on-write list lets listeners add or remove listeners while an event is being
	 * delivered; each loop sees the list as it was when the loop began.
	 */
	private final List<StructureListener> listeners = new CopyOnWriteArrayList<>();

	public void addStructureListener(StructureListener listener) {
		// Registering the same listener twice has no effect, so it receives each event once.
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeStructureListener(StructureListener listener) {
		listeners.remove(listener);
	}

	public void fireAddedComponent(Component component) {
		// Component events have no other side, so getOther returns null.
		StructureEvent e = new StructureEvent(component, null);
		for (StructureListener l : listeners) {
			try {
				l.addedComponent(e);
			} catch (Exception ex) {
				// Only Exception is caught; an Error thrown by a listener still ends delivery to
				// the listeners after it.
				logger.error("listener failed on {}", e, ex);
			}
		}
	}

	public void fireRemovedComponent(Component component) {
		StructureEvent e = new StructureEvent(component, null);
		for (StructureListener l : listeners) {
			try {
				l.removedComponent(e);
			} catch (Exception ex) {
				logger.error("listener failed on {}", e, ex);
			}
		}
	}

	public void fireAddedConnection(BaseComponent parent, Component child) {
		// The child becomes the event's component and the parent its other side, the reverse of
		// the argument order.
		StructureEvent e = new StructureEvent(child, parent);
		for (StructureListener l : listeners) {
			try {
				l.addedConnection(e);
			} catch (Exception ex) {
				logger.error("listener failed on {}", e, ex);
			}
		}
	}

	public void fireRemovedConnection(BaseComponent parent, Component child) {
		StructureEvent e = new StructureEvent(child, parent);
		for (StructureListener l : listeners) {
			try {
				l.removedConnection(e);
			} catch (Exception ex) {
				logger.error("listener failed on {}", e, ex);
			}
		}
	}

	public void fireAddedComponentToGroup(BaseComponent group, Component component) {
		StructureEvent e = new StructureEvent(component, group);
		for (StructureListener l : listeners) {
			try {
				l.addedComponentToGroup(e);
			} catch (Exception ex) {
				logger.error("listener failed on {}", e, ex);
			}
		}
	}

	public void fireRemovedComponentFromGroup(BaseComponent group, Component component) {
		StructureEvent e = new StructureEvent(component, group);
		for (StructureListener l : listeners) {
			try {
				l.removedComponentFromGroup(e);
			} catch (Exception ex) {
				logger.error("listener failed on {}", e, ex);
			}
		}
	}

	public void cleanup() {
		// Drops every listener; later events reach no one until listeners are added again.
		listeners.clear();
	}
}
