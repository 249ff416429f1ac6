package com.milaren.core.saveload;

import com.milaren.core.ComponentMove;
import com.milaren.core.GenericComponent;
import com.milaren.core.World;
import com.milaren.core.api.Component;
import com.milaren.core.api.Role;
import com.milaren.core.api.StateHolder;
import com.milaren.core.api.StateValue;
import com.milaren.core.messagesystem.StdMessageCollection;
import com.milaren.core.state.StateVar;
import com.milaren.core.state.StateVector;
import com.milaren.core.state.ValueStatus;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Gives saved components their state again: variable values, children (inserted into their roles
 * through the roles themselves, so the rules create them) and references between them.
 */
public class SceneRestorer {

	private final World world;
	private final boolean keepNumbers;
	private final StdMessageCollection messages;
	/** Saved components by their saved number. */
	private final Map<Integer, SLComponent> saved = new HashMap<>();
	/** The restored components by their saved number. */
	private final Map<Integer, Component> restored = new HashMap<>();

	/**
	 * @param keepNumbers
	 *            true to make the components under their saved numbers (and so their saved ids)
	 */
	public SceneRestorer(World world, Collection<SLComponent> components, boolean keepNumbers,
			StdMessageCollection messages) {
		this.world = world;
		this.keepNumbers = keepNumbers;
		this.messages = messages;
		for (SLComponent c : components) {
			saved.put(c.getNumber(), c);
		}
	}

	/** The component restored for the saved number, or null. */
	public Component getRestored(int number) {
		return restored.get(number);
	}

	/** The id the component of the saved id has now, or the saved id if it was not restored. */
	public String getNewId(String savedId) {
		for (SLComponent c : saved.values()) {
			Component r = restored.get(c.getNumber());
			if (c.getID().equals(savedId) && r != null)
				return r.getID();
		}
		return savedId;
	}

	/** Makes a component of the saved type (null, with a message, if it cannot be made). */
	public Component create(SLComponent sl) {
		Component c = keepNumbers ? world.createComponent(sl.getType(), sl.getNumber())
				: world.createComponent(sl.getType());
		if (c == null) {
			messages.addMessage("Could not create a component of type '" + sl.getType() + "'");
		}
		return c;
	}

	/**
	 * Gives the component (made already, of the saved type) the saved state, and makes, inserts
	 * and restores its saved children.
	 */
	public void restore(SLComponent sl, Component component) {
		restored.put(sl.getNumber(), component);
		StateVector sv = component.getStateVector();
		for (SLComponentVar cv : sl.getSLComponentVars()) {
			if (!cv.isMasterVar() || cv.getNumber() < 0)
				continue;
			SLComponent child = saved.get(cv.getNumber());
			Role role = sv.getRole(cv.getID());
			if (child == null || role == null) {
				messages.addMessage("Cannot restore the child in role '" + cv.getID() + "' of " + component);
				continue;
			}
			if (role.isNone() || !child.getType().equals(role.getComponentValue().getTypeID())) {
				Component made = create(child);
				if (made == null) {
					continue;
				}
				if (!role.setComponent(made)) {
					messages.addMessage("Could not insert '" + child.getType() + "' into role '" + cv.getID() + "' of "
							+ component);
					continue;
				}
			}
			restore(child, role.getComponentValue());
		}
		restoreVars(sl.getSLStateVars(), component, component.toString());
	}

	/** Puts the component where it was saved (for a free component). */
	public void place(SLComponent sl, Component component) {
		if (sl.getCoordinates() != null && component instanceof ComponentMove) {
			((ComponentMove) component).setCoordinates(sl.getCoordinates());
		}
	}

	/** Sets the references of the restored components to each other (roles that hold no child). */
	public void restoreReferences() {
		for (SLComponent sl : saved.values()) {
			Component component = restored.get(sl.getNumber());
			if (component == null)
				continue;
			for (SLComponentVar cv : sl.getSLComponentVars()) {
				if (cv.isMasterVar() || cv.getNumber() < 0)
					continue;
				Component target = restored.get(cv.getNumber());
				Role role = component.getStateVector().getRole(cv.getID());
				if (target == null || role == null) {
					continue;
				}
				if (role.getComponentValue() != target && !role.setComponent(target)) {
					messages.addMessage("Could not connect role '" + cv.getID() + "' of " + component + " to " + target);
				}
			}
		}
	}

	/** Sets the saved values of the variables of a state holder. */
	public void restoreVars(Collection<SLVar> vars, StateHolder holder, String holderName) {
		StateVector sv = holder.getStateVector();
		for (SLVar var : vars) {
			if (!sv.existVar(var.getID())) {
				messages.addMessage("Variable '" + var.getID() + "' does not exist on " + holderName);
				continue;
			}
			StateVar sVar = sv.getVar(var.getID());
			String current = sVar.getValue() == null ? null : sVar.getValue().getID();
			boolean userChoice = var.getSetStatus() == ValueStatus.USER && sVar.getValueStatus() != ValueStatus.USER;
			// the disabled logic of a loading component takes a consequence as it was saved
			boolean consequence = var.getSetStatus() == ValueStatus.CONSEQUENCE && sVar.getValueStatus() != ValueStatus.CONSEQUENCE
					&& holder instanceof GenericComponent && ((GenericComponent) holder).isLoading();
			// an unset saved value unsets the variable (one unset already stays as it is)
			if (StateValue.NONE.getID().equalsIgnoreCase(var.getValue()))
				sVar.unsetValue();
			else if (var.getValue() != null && (userChoice || consequence || !var.getValue().equals(current))
					&& !(consequence ? sVar.setValue(sVar.getDomainValue(var.getValue()), ValueStatus.CONSEQUENCE)
							: sVar.setValue(var.getValue()))) {
				messages.addMessage("Could not set '" + var.getID() + "' of " + holderName + " to '" + var.getValue() + "'");
				continue;
			}
			if (var.getSetStatus() != null && var.getSetStatus() != sVar.getValueStatus()) {
				messages.addMessage("Status difference of '" + var.getID() + "' on " + holderName + ": saved "
						+ var.getSetStatus() + ", now " + sVar.getValueStatus());
			}
		}
	}
}
