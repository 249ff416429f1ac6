/*
 * Keeps a component on the top or bottom edge of the rack by moving its Y position and pinning it
 * with a constant constraint. Each establish creates a PositionAmender, moves and pins the
 * component, stores the amender as constraint data and registers it as a controller listener.
 * unestablish fetches that same amender, unpins it and unregisters it. On availability or general
 * rack events the amender compares the actual position with the required one, and when they differ
 * it unpins, moves and pins again.
 */
package com.milaren.core.frame.rack.behaviors.constraints;

import com.google.common.base.MoreObjects;
import com.milaren.core.ComponentState;
import com.milaren.core.frame.rack.Position;
import com.milaren.core.frame.rack.Rack;
import com.milaren.core.frame.rack.RackControllerListener;
import com.milaren.core.frame.rack.RackElement;
import com.milaren.core.frame.rack.RackEvent;
import com.milaren.core.frame.rack.Range2D;
import com.milaren.core.frame.rack.behaviors.Anchor;
import com.milaren.core.frame.rack.behaviors.BehaviorManager;
import com.milaren.core.state.StateVar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Constrains the component to one of the rack edges (top/bottom).
 *
 * <p>
 * Implementation:
 * <br>
 * Instead of adding a constraint to the position-Y variable, position-Y gets hooked up to
 * {@link PositionAmender}, which moves the component and locks its position.
 *
 */
public class RackAnchorConstraint extends AbstractConstraint {

	private static final Logger logger = LoggerFactory.getLogger(RackAnchorConstraint.class);

	private final Anchor anchor;

	public RackAnchorConstraint(Anchor anchor) {
		this.anchor = anchor;
	}

	@Override
	public void establish(ComponentState comp) {
		super.establish(comp);

		// The component is moved before the listener is registered, so the first event already
		// sees it placed.
		PositionAmender a = new PositionAmender(comp);
		a.moveAndLock();
		setConstraintData(comp, a);
		getRackController().addListener(a);
	}

	@Override
	public void unestablish(ComponentState comp) {
		// Relies on establish having stored an amender for this component.
		PositionAmender a = getConstraintData(comp);
		a.unlockPosition();
		getRackController().removeListener(a);

		super.unestablish(comp);
	}

	private boolean isConstraintSatisfied(ComponentState comp) {
		Position actual = getActualPosition(comp);
		Position required = getRequiredPosition(comp);
		// The required position keeps the current X, so in practice only the rows are compared.
		return actual.equals(required);
	}

	private Position getActualPosition(ComponentState comp) {
		RackElement elm = getRackController().getRackElement(comp);
		return getNavigator().getPosition(elm);
	}

	private Position getRequiredPosition(ComponentState comp) {
		RackElement elm = getRackController().getRackElement(comp);
		Position oldPos = getNavigator().getPosition(elm);

		Range2D<Rack.Slot> availableRange = getRackController().getNavigator().getRange();
		Position newPos;
		switch (anchor) {
			case TOP:
				Range2D<Rack.Slot> firstRow = availableRange.firstRow();
				// TOP takes the Y of the first slot in the rack's first row.
				int y = getNavigator().getPosition(firstRow.get(0, 0)).y;
				newPos = new Position(oldPos.x, y);
				break;
			case BOTTOM:
				Range2D<Rack.Slot> lastRow = availableRange.lastRow();
				y = getNavigator().getPosition(lastRow.get(0, 0)).y;
				// Shifts the position up so the component's lowest row lands on the last row.
				// Example: last row at y=10 and height 3 gives y=8, covering rows 8 to 10.
				y -= elm.getSize().height() - 1;
				newPos = new Position(oldPos.x, y);
				break;
			// LEFT and RIGHT, which RackAnchorCondition accepts, are not handled here; they log an
			// error and give null.
			default:
				logger.error("Unsuported rack border: " + anchor);
				newPos = null;
				break;
		}

		return newPos;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("anchor", anchor)
				.toString();
	}

	/**
	 * Listens to {@link RackEvent}s and sets the position of the component according to given border of the target
	 * rack. The position also gets locked.
	 *
	 */
	private class PositionAmender implements RackControllerListener {

		private final ComponentState component;
		private final StateVar posYvar;

		public PositionAmender(ComponentState component) {
			this.component = component;
			// The Y variable is resolved once per amender and reused for every move, lock and
			// unlock.
			this.posYvar = getRackController().getPosYVar(component);
		}

		void lockPosition() {
			// lock position to current value
			String value = posYvar.getValue().getID();
			posYvar.setConstantConstraint(value);
		}

		void unlockPosition() {
			posYvar.setConstantConstraint(null);
		}

		void moveAndLock() {
			// The position is locked only after a successful move; a failed move leaves the
			// variable unpinned and logs an error.
			if (move()) {
				lockPosition();
			} else {
				logger.error("Constraint is violated. Failed moving " + component + " to " + anchor);
			}
		}

		private boolean move() {
			Position position = getRequiredPosition(component);
			boolean moved = setPosition(position);
			return moved;
		}

		private boolean setPosition(Position pos) {
			String newValue = String.valueOf(pos.y);
			// An illegal value only triggers a warning; the set is still attempted, and its result
			// decides success.
			if (!posYvar.isLegalValue(newValue)) {
				logger.warn("Setting Y pos to illegal value (1) in order to not violate constraint on '" + component
						+ "'");
			}
			if (!posYvar.setValue(newValue)) {
				logger.error("Failed setting position Y to " + newValue);
				return false;
			}
			return true;
		}

		@Override
		public void update(RackEvent e) {

			// Events with any other trigger are ignored.
			if (e.getTrigger() == BehaviorManager.BehaviorTrigger.AVAILABILITY_CHANGED
					|| e.getTrigger() == BehaviorManager.BehaviorTrigger.GENERAL) {
				if (!isConstraintSatisfied(component)) {
					logger.info("Updating position of component " + component + " in order to not violate constraint.");

					// Unpins first so that the constant constraint holding the old row does not
					// stand in the way of the new value.
					unlockPosition();
					moveAndLock();
				}
			}
		}

		@Override
		public String toString() {
			return MoreObjects.toStringHelper(this)
					.add("component", component)
					.toString();
		}

	}
}
