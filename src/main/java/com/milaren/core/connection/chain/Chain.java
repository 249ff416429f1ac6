/*
 * Keeps a variable of a role's owner in step with a variable of the component held in that role.
 * It listens to the role, to the owner's variable and, once one is found, to the held component's
 * variable. A change on one side is copied to the other as the chain's direction allows, and
 * cleanUp detaches all three listeners.
 */
package com.milaren.core.connection.chain;

import com.milaren.core.api.Component;
import com.milaren.core.state.Direction;
import com.milaren.core.state.RoleVar;
import com.milaren.core.state.StateListener;
import com.milaren.core.state.StateVar;
import com.milaren.util.Selectable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A chain at work: while the role holds a component, the values of the two chained variables are
 * copied as the direction says.
 */
public class Chain implements StateListener {

	private static final Logger logger = LoggerFactory.getLogger(Chain.class.getName());

	private final RoleVar role;
	private final StateVar reference;
	private final ChainData data;
	private Component child = null;
	private StateVar childVar = null;
	/**
	 * Set while copy writes a value, so the change events raised by that write are ignored instead
	 * of being copied back to the side they came from.
	 */
	private boolean copying = false;

	public Chain(RoleVar role, StateVar reference, ChainData data) {
		this.role = role;
		this.reference = reference;
		this.data = data;
		role.addListener(this);
		reference.addListener(this);
	}

	public ChainData getData() {
		return data;
	}

	@Override
	public boolean stateValueChanged(Selectable source) {
		if (copying)
			return true;
		// A role change always rebinds. A value change is copied only as the direction permits:
		// OUT and INOUT push the owner's value to the component, IN and INOUT pull the component's
		// value back.
		if (source == role)
			follow();
		else if (source == reference && child != null && data.getDirection() != Direction.IN)
			copy(reference, childVar);
		else if (source == childVar && data.getDirection() != Direction.OUT)
			copy(childVar, reference);
		return true;
	}

	/**
	 * The role changed: listen to the variable of its new component.
	 */
	private void follow() {
		// Drops the listener on the previous component's variable first, so a component that left
		// the role no longer drives the reference.
		if (childVar != null)
			childVar.removeListener(this);
		child = role.isNone() ? null : role.getComponentValue();
		// Null when the role is empty, when the component has no state vector, or when it lacks
		// the variable the chain names.
		childVar = child == null || child.getStateVector() == null ? null : child.getStateVector().getVar(data.getChained());
		if (child != null && childVar == null)
			logger.error("no variable '{}' on {} for chain {}", data.getChained(), child, data);
		if (childVar == null)
			return;
		childVar.addListener(this);
		// Initial sync on binding: with IN the new component's value wins, and with OUT or INOUT
		// the owner's value is pushed into it.
		if (data.getDirection() == Direction.IN)
			copy(childVar, reference);
		else
			copy(reference, childVar);
	}

	private void copy(StateVar from, StateVar to) {
		// Skipping equal values avoids needless sets and event rounds; the target is set by the ID
		// of the source value.
		if (to == null || from.getValue().equals(to.getValue()))
			return;
		copying = true;
		try {
			if (!to.setValue(from.getValue().getID()))
				logger.warn("chain {} could not set {} to {}", data, to, from.getValue());
		} finally {
			// Cleared in finally so that a throwing setValue cannot leave the chain muted for
			// good.
			copying = false;
		}
	}

	public void cleanUp() {
		role.removeListener(this);
		reference.removeListener(this);
		if (childVar != null)
			childVar.removeListener(this);
	}

	@Override
	public String getID() {
		return "chain " + data;
	}
}
