package com.milaren.core.frame;

import com.milaren.core.ComponentState;
import com.milaren.core.api.Component;
import com.milaren.core.api.Role;
import com.milaren.core.state.StateListener;
import com.milaren.core.state.StateValueSet;
import com.milaren.core.state.StateVar;
import com.milaren.util.Selectable;

/**
 * A constraint that a frame controller puts on one variable of its component. The variable holds
 * it (see {@link StateVar#setFrameConstraint}) and lets it narrow its legal values. On a role the
 * constraint also listens to the role and is told (updateFrame, remove) when a component is set
 * into the role or taken out of it.
 *
 * @param <T> the kind of variable constrained
 */
public abstract class FrameConstraint<T extends StateVar> {

	private final FrameController owner;
	private final T var;

	public FrameConstraint(FrameController owner, T var) {
		this.owner = owner;
		this.var = var;
		var.setFrameConstraint(this);
		if (var instanceof Role) {
			var.addStateListener(new RoleListener((Role) var));
		}
	}

	/** Narrows the legal values of the variable in place. */
	public abstract void filterLegalValues(StateValueSet legalValues);

	/** Called when a component has been set into the constrained role. */
	public void updateFrame(ComponentState curComp) {
	}

	/** Called when the component of the constrained role is taken out. */
	public void remove() {
	}

	public T getVar() {
		return var;
	}

	public FrameController getOwner() {
		return owner;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + var + "]";
	}

	/**
	 * Follows the component in the role: a new one is reported with updateFrame (after the one
	 * before is reported gone with remove), an emptied role with remove.
	 */
	private class RoleListener implements StateListener {
		private final Role role;
		private Component current;

		RoleListener(Role role) {
			this.role = role;
		}

		@Override
		public boolean stateValueChanged(Selectable source) {
			Component now = role.getComponentValue();
			if (now == current) {
				return true;
			}
			if (current != null) {
				remove();
			}
			current = now;
			if (now instanceof ComponentState) {
				updateFrame((ComponentState) now);
			}
			return true;
		}

		@Override
		public String getID() {
			return "frameconstraint-" + role.getID();
		}
	}
}
