/*
 * Keeps the rack model in step with a role variable and filters the component types it may take.
 * updateFrame registers the current component as a rack element, and remove unregisters it. When
 * the controller's filterRackRoleLegals flag is set, filterLegalValues keeps the non-component
 * values and each component type that RackValidator.canInsert fits at the role's slot. The size
 * used for that fit comes from SizeHelper.
 */
package com.milaren.core.frame.rack;

import com.milaren.core.ComponentState;
import com.milaren.core.api.StateValue;
import com.milaren.core.frame.FrameConstraint;
import com.milaren.core.frame.rack.Rack.Slot;
import com.milaren.core.proto.ComponentType;
import com.milaren.core.state.RoleVar;
import com.milaren.core.state.StateValueSet;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RackRoleConstraint extends FrameConstraint<RoleVar> {
	private final static Logger logger = LoggerFactory.getLogger(RackRoleConstraint.class);

	/**
	 * Set by updateFrame and passed back to the controller in remove.
	 */
	private ComponentState current;
	private RackController rackController;

	public RackRoleConstraint(RackController ctr, RoleVar role) {
		super(ctr, role);
		rackController = ctr;
	}

	@Override
	public void updateFrame(ComponentState curComp) {
		current = curComp;
		rackController.addRackElement(curComp);
	}

	@Override
	public void remove() {
		rackController.removeRackElement(current, getVar());
	}

	@Override
	public void filterLegalValues(StateValueSet legalValues) {
		// A non-discrete set is logged and left unfiltered.
		if (!legalValues.isDiscrete()) {
			logger.error("Non-discrete legalvalues on : {}", getVar());
			return;
		}

		if (rackController.filterRackRoleLegals) {
			List<StateValue> rackLegals = findRackLegals(legalValues);
			legalValues.intersection(rackLegals);
		}
	}
	
	private List<StateValue> findRackLegals(StateValueSet legalValues) {
		List<StateValue> legals = new ArrayList<>();
		RackNavigator navigator = rackController.getNavigator();
		RackValidator validator = new RackValidator(rackController);
		
		for(StateValue svalue : legalValues.getList()) {
			if(svalue instanceof ComponentType) {
				ComponentType cvalue = (ComponentType)svalue;
				// Every candidate is tested at the same slot, the one this role variable currently
				// occupies.
				Slot slot = navigator.getSlot(getVar());

				SizeHelper sizeHelper = rackController.getSizeHelper();
				// Each type is tested with its own size, so at one slot a small type may pass
				// while a larger one fails.
				boolean hasRoom = validator.canInsert(sizeHelper.findSize(cvalue), slot, cvalue);
				if(hasRoom) {
					legals.add(cvalue);
				} else if(slot.isOccupiedBy(slot.getRole())) {
					legals.add(cvalue);
				}
			} else {
				// a none value
				legals.add(svalue);
			}
		}
		
		return legals;
	}
}
