/*
 * Narrows the legal values of one rack position variable, a row on axis Y or a column on axis X,
 * to those the element's rack can move it into. filterLegalValues runs two steps in order. For a Y
 * variable whose element has associations, it first keeps only rows legal for every associated
 * element. It then keeps each remaining value whose target slot the RackValidator accepts. The
 * other coordinate of that slot is the current value of the paired variable. A static guard shared
 * by all instances stops the association step from nesting while another instance is collecting
 * associated values.
 */
package com.milaren.core.frame.rack;

import com.milaren.core.api.Role;
import com.milaren.core.api.StateValue;
import com.milaren.core.frame.FrameConstraint;
import com.milaren.core.frame.rack.Rack.Slot;
import com.milaren.core.state.StateValueSet;
import com.milaren.core.state.StateVar;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RackPositionConstraint extends FrameConstraint<StateVar> {
	private final static Logger logger = LoggerFactory.getLogger(RackPositionConstraint.class);

	private StateVar posVar;
	private StateVar otherPosVar;
	private Axis axis;
	private Role role;
	private Rack rack;
	/**
	 * Static, so shared by every instance: it is non-null only while findAssociatedLegalValues
	 * runs, and the legal-value reads it makes then skip their own association step.
	 */
	private static Object isConsideringAssociatedPositons = null;
	private RackController rackController;

	public RackPositionConstraint(RackController ctr, StateVar posVar, StateVar otherPosVar, Axis axis) {
		super(ctr, posVar);
		this.posVar = posVar;
		this.otherPosVar = otherPosVar;
		this.axis = axis;
		this.role = ctr.getRole(posVar);
		this.rack = ctr.getRack();
		this.rackController = ctr;
		// An X variable always reads the current row from the paired variable, so it needs one. A
		// Y variable reads a column only on racks with multiple columns and uses 1 otherwise.
		if (otherPosVar == null && axis == Axis.X) {
			throw new IllegalArgumentException("otherPosVar must not be null for axis X");
		}
	}

	@Override
	public void filterLegalValues(StateValueSet legalValues) {
		// A non-discrete set is only logged and left unfiltered.
		if (!legalValues.isDiscrete()) {
			logger.error("Non-discrete legalvalues on : {}", getVar());
			return;
		}

		// A failure in the association lookup is logged, and filtering goes on with the per-slot
		// check alone.
		try{
			// FIXME this is a wierd condition to check for if we are considering associated positions
			if(hasAssociations() && isConsideringAssociatedPositons == null) {
				// This can ONLY be allowed if ALL associated positions are allowed as well
				if(axis==Axis.Y) legalValues.intersection(findAssociatedLegalValues());
			}
		} catch(Exception e) {
			logger.error("Failed finding associated position legal values");
			e.printStackTrace();
		}

		// Candidates come from the set already narrowed by associations, so each surviving value
		// is checked against the validator once.
		legalValues.intersection(findLegalValues(legalValues));

		logger.trace("Restricting legal values of '{}' to: {}", posVar, legalValues);
	}

	private boolean hasAssociations() {
		// The None check short-circuits, so no rack element is looked up for an unassigned role.
		return !role.isNone() && rackController.getRackElement(role.getComponentValue()).hasAssociations();
	}

	private List<StateValue> findAssociatedLegalValues() {
		List<StateValue> assocLegals = new ArrayList<>();
		RackElement elm = rack.getElement(role);

		isConsideringAssociatedPositons = elm; // avoid loop
		boolean first = true;
		try {
		for(RackElement a : elm.getFullAssociation()) {
			StateVar assocPos = rackController.getPosVar(a.getRole(), axis);

			// Only values legal for every associated variable are kept, so the result is their
			// common part.
			if (first) assocLegals.addAll(assocPos.getLegalValues());
			else assocLegals.retainAll(assocPos.getLegalValues());
			first = false;
		}
		} finally {
			// Reset even if the loop throws, so association filtering stays on for every
			// instance afterwards.
			isConsideringAssociatedPositons = null;
		}

		return assocLegals;
	}

	private List<StateValue> findLegalValues(StateValueSet legalValues) {
		List<StateValue> legals = new ArrayList<>();
		RackNavigator navigator = rackController.getNavigator();
		RackValidator validator = new RackValidator(rackController);

		for(StateValue val : legalValues.getList()) {
			int row, col;
			if (axis == Axis.Y) {
				// Example: on axis Y with value "3", a single-column rack gives slot (1, 3). With
				// several columns the column is the X variable's current value.
				col = rack.hasMultipleColumns()?getVarValue(Axis.X):1;
				row = toInt(val);
			} else {
				col = toInt(val);
				row = getVarValue(Axis.Y);
			}
			Slot otherSlot = navigator.getSlot(col, row);

			if (validator.canMove(role, otherSlot)) {
				legals.add(val);
			}
		}

		return legals;
	}

	private int getVarValue(Axis a) {
		String posControlIdX = rackController.getPosControlIdX();
		String posControlIdY = rackController.getPosControlIdY();

		// Each variable is matched by ID against the controller's control IDs, and the one that
		// does not match is taken to be otherPosVar.
		StateVar x = posControlIdX.equals(posVar.getID()) ? posVar : otherPosVar;
		StateVar y = posControlIdY.equals(posVar.getID()) ? posVar : otherPosVar;
		StateVar var = a == Axis.X ? x : y;
		return toInt(var.getValue()); 
	}

	private int toInt(StateValue val) {
		try{
			// IDs must be decimal integers, e.g. "4" gives 4. A parse failure is logged and
			// rethrown, and at the final step of filterLegalValues it reaches the caller.
			return Integer.parseInt(val.getID());
		} catch(NumberFormatException e) {
			logger.error("Failed parsing value '{}' as integer for domain of position variable. "
					+ "Domain should be a discrete integer domain corrosponding to number of positions in the rack.", val);
			throw e;
		}
	}

}
