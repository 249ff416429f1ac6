/*
 * Holds a set of restriction behaviors and pushes a fresh snapshot of that set to every registered
 * listener after each change. Adding notifies every time, even when the set already held an equal
 * behavior. Removing notifies only when the set actually shrank. A new listener gets the current
 * snapshot at once on registration.
 */
package com.milaren.core.frame.rack.behaviors;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps the restriction behaviors of a rack and tells the listeners (the rack) the new set
 * whenever it changes.
 */
class RestrictionHandler {

	private final Set<RestrictionRackBehavior> restrictions = new HashSet<>();
	private final List<BehaviorManager.IRestrictionSetChangeListener> listeners = new ArrayList<>();

	void add(RestrictionRackBehavior restriction) {
		restrictions.add(restriction);
		notifyListeners();
	}

	void removeAll(Collection<RestrictionRackBehavior> toRemove) {
		if (restrictions.removeAll(toRemove)) {
			notifyListeners();
		}
	}

	void addRestrictionSetChangeListener(BehaviorManager.IRestrictionSetChangeListener listener) {
		listeners.add(listener);
		listener.restrictionSetChanged(Collections.unmodifiableSet(new HashSet<>(restrictions)));
	}

	void removeRestrictionSetChangeListener(BehaviorManager.IRestrictionSetChangeListener listener) {
		listeners.remove(listener);
	}

	private void notifyListeners() {
		Set<RestrictionRackBehavior> current = Collections.unmodifiableSet(new HashSet<>(restrictions));
		// Iterating a copy lets a listener add or remove listeners during its callback.
		for (BehaviorManager.IRestrictionSetChangeListener l : new ArrayList<>(listeners)) {
			l.restrictionSetChanged(current);
		}
	}
}
