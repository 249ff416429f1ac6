/*
 * Pins a named state variable on a component to a fixed value while the constraint is established.
 * unestablish releases the pin by setting the constant constraint to null. The rack controller is
 * not needed.
 */
package com.milaren.core.frame.rack.behaviors.constraints;

import com.milaren.core.ComponentState;
import com.milaren.core.frame.rack.RackController;
import com.milaren.core.state.StateVar;

/**
 * Set the value of a given variable to a given value.
 *
 */
public class ConstantConstraint implements IConstraint {

    private String value;

    private String varId;

    public ConstantConstraint(String var, String preferedValue) {
        this.varId = var;
        this.value = preferedValue;
    }

    @Override
    public void establish(ComponentState comp) {
        // A missing variable is reported on standard output and nothing is set; getVar also
        // returns null for a null component.
        if (getVar(comp) == null) {
            System.out.println("ERROR - Could not find var: " + varId);
        } else {
            getVar(comp).setConstantConstraint(value);
        }
    }

    @Override
    public void unestablish(ComponentState comp) {
        if (getVar(comp) != null) {
            // A missing variable is skipped without any message.
            getVar(comp).setConstantConstraint(null);
        }
    }

    private StateVar getVar(ComponentState comp) {
        if (comp == null) {
            return null;
        }
        return comp.getStateVector().getVar(varId);
    }

	@Override
	public void setRackController(RackController ctr) {
		// NA
	}

	@Override
	public String toString() {
		return "ConstantConstraint [value=" + value + ", varId=" + varId + "]";
	}

}
