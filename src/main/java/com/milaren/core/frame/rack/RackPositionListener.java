/*
 * Turns a change of one axis of a rack element's position variable into a move inside the rack.
 * The listener keeps the last value it saw in oldValue. The first notification only records that
 * value. On each later change, unless blocked, it builds the old and new positions from this
 * axis's values and the other axis's current value. It then moves the element, and for Y it first
 * sets associated elements to the same row. If no element sits at the old slot, the variable is
 * set back to oldValue with position listeners blocked. Each call ends by refreshing visual
 * variables and the picked state of the current component.
 */
package com.milaren.core.frame.rack;

import com.milaren.core.ComponentState;
import com.milaren.core.api.StateControl;
import com.milaren.core.api.StateValue;
import com.milaren.core.frame.rack.behaviors.BehaviorManager;
import com.milaren.core.state.StateListener;
import com.milaren.core.state.StateVar;
import com.milaren.core.state.value.StateValueUtils;
import com.milaren.util.Selectable;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RackPositionListener implements StateListener {
	private final static Logger logger = LoggerFactory.getLogger(RackPositionListener.class);

	private final StateControl posVarY, posVarX;
	private RackController rackController;
	/**
	 * Static and shared: it is non-null while a Y move is being copied to associated elements, so
	 * listeners fired by those sets do not start another copy.
	 */
	private static RackElement isMovingAssociatedComps = null;
	private StateValue oldValue;
	private Axis axis;
	/**
	 * When true, changes still update oldValue but are not applied to the rack.
	 */
	private boolean blockMoving = false;

	public RackPositionListener(RackController rackController, StateControl posY, StateControl posX, Axis axis) {
		this.posVarY = posY;
		this.posVarX = posX;
		this.axis = axis;
		this.rackController = rackController;
	}
	
	public RackPositionListener(RackController rackController, StateControl posY, Axis axis) {
		this.posVarY = posY;
		this.posVarX = null;
		this.axis = axis;
		this.rackController = rackController;
		
		if(axis != Axis.Y) {
			throw new IllegalArgumentException("Axis mut be Y for single axis instance");
		}
	}

	void block(boolean block) {
		blockMoving  = block;
	}

	@Override
	public boolean stateValueChanged(Selectable source) {
		StateControl posVar = getPosVar(axis);
		Rack rack = rackController.getRack();

		logger.trace("Changed element " + axis + " position value: " + oldValue + " -> " + posVar.getValue());

		if (oldValue != null) {
			boolean isDifferentValue = !oldValue.equals(posVar.getValue());

			RackNavigator navigator = rackController.getNavigator();
			if(!blockMoving && isDifferentValue) {
				Position oldPos = getOldPosition();
				Position newPos = getNewPosition();
				// The element is found through the role of the slot at the old position.
				RackElement elementInOldPos = rack.getElement(navigator.getSlot(oldPos).getRole());
				if(elementInOldPos != null) {
					if (elementInOldPos.hasAssociations()) {
						// Associated elements' Y variables are set to the new row before this
						// element's own move in the rack.
						updateAssociated(elementInOldPos, newPos);
					}
					rack.move(oldPos, newPos);
					rack.getDebugInfoProvider().logState("After moving " + oldPos + " -> " + newPos);
					rackController.notifyListeners(BehaviorManager.BehaviorTrigger.ELEMENT_MOVED, rackController.getRackComponents());
				} else {
					reset(posVar);
					rack.getDebugInfoProvider().logState("After preventing move due to fixed " + oldPos + " -> " + newPos);
				}
			}
		}

		// Recorded even when moving is blocked or the value was reset, so the next comparison uses
		// the latest value.
		oldValue = posVar.getValue();

		rackController.updateVisualVariables();
		if (rackController.getOwner().getWorld().getCurrentComponent() instanceof ComponentState)
			((ComponentState) rackController.getOwner().getWorld().getCurrentComponent()).showPicked(true);

		return true;
	}
	
	private void updateAssociated(RackElement source, Position newPos) {
		if(axis == Axis.Y && isMovingAssociatedComps==null) {
			isMovingAssociatedComps = source;
			Collection<RackElement> fullAssociation = source.getFullAssociation();
			System.out.println("Associations for " + source + " will now be updated: " + fullAssociation);
			rackController.getBehaviorManager().blockBehaviors(true);
			try {
			for(RackElement a : fullAssociation) {
				StateVar var = rackController.getPosVar(a.getRole(), axis);
				// Example: a new position (2, 5) on axis Y sets each associated variable to "5".
				String val = String.valueOf(newPos.get(axis));
				if(!var.setValue(val)) {
					logger.error("Value '{}' was not in domain of associated element: {}", val, a);
				}
			}
			} finally {
				// Guard and behavior block are restored even if a set throws.
				isMovingAssociatedComps = null;
				rackController.getBehaviorManager().blockBehaviors(false);
			}
		}
	}

	private Position getOldPosition() {
		// Example: for an X listener, old value "2" and current Y "4" give position (2, 4).
		int oldVal = StateValueUtils.getInt(oldValue);
		int oldX, oldY;
		if (axis == Axis.X) {
			oldX = oldVal;
			oldY = StateValueUtils.getInt(posVarY.getValue());
		} else {
			boolean hasMultipleColumns = rackController.getRack().hasMultipleColumns();
			// Single-column racks use column 1 and never read posVarX, which the single-axis
			// constructor leaves null.
			oldX = hasMultipleColumns?StateValueUtils.getInt(posVarX.getValue()):1;
			oldY = oldVal;
		}  
		return new Position(oldX, oldY);
	}

	private Position getNewPosition() {
		int newVal = StateValueUtils.getInt(getPosVar(axis).getValue());
		// Only this listener's axis changes, and the other coordinate is taken from the old
		// position.
		Position old = getOldPosition();
		return axis == Axis.X ? new Position(newVal, old.y) : new Position(old.x, newVal);
	}

	private void reset(StateControl posVar) {
		logger.warn("Tried changing position value from {} to {}", oldValue, posVar.getValue());
		logger.warn("Resetting value to {}", oldValue);

		// Listeners are blocked around the set so that restoring the old value does not trigger
		// another move.
		rackController.blockPositionListeners(true);
		posVar.setValue(oldValue);
		rackController.blockPositionListeners(false);
	}

	private StateControl getPosVar(Axis d) {
		if (d == Axis.Y) {
			return posVarY;
		} else {
			return posVarX;
		}
	}

	@Override
	public String getID() {
		// The ID combines the class name with this instance's hashCode.
		return RackPositionListener.class.getSimpleName() + "-" + hashCode();
	}

}
