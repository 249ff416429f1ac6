/*
 * Keeps the rack's count of available slots on one axis in step with an integer state variable.
 * The constructor pushes the current value into the rack at once. Each change pushes the new
 * value, shows the world's current component as picked again, logs the old and new counts, and
 * notifies rack listeners with AVAILABILITY_CHANGED.
 */
package com.milaren.core.frame.rack;

import com.milaren.core.ComponentState;
import com.milaren.core.frame.rack.behaviors.BehaviorManager;
import com.milaren.core.state.StateListener;
import com.milaren.core.state.StateVar;
import com.milaren.util.Selectable;

public class SlotAvailabilityListener implements StateListener
{
    private final RackController rackController;
    private final StateVar var;
    private final Axis axis;
    private int previousValue = -1;
    private Rack rack;
    private ComponentState owner;

    public SlotAvailabilityListener(RackController rackController, StateVar var, Axis axis)
    {
        this.var = var;
        this.axis = axis;
        this.rackController = rackController;
        this.rack = rackController.getRack();
        this.owner = rackController.getOwner();

        previousValue = getValue();
        rack.setAvailableSlots(getValue(), axis);
    }

    @Override
    public boolean stateValueChanged(Selectable source)
    {
        int value = getValue();
        rack.setAvailableSlots(value, axis);

        if (owner.getWorld().getCurrentComponent() instanceof ComponentState)
            ((ComponentState) owner.getWorld().getCurrentComponent()).showPicked(true);
        rack.getDebugInfoProvider().logState("After changing available slots in " + axis + " axis from " + previousValue + " -> " + value);

        // Updated only after the log line, so the log reports the old value.
        previousValue = value;

        rackController.notifyListeners(BehaviorManager.BehaviorTrigger.AVAILABILITY_CHANGED, owner);
        return true;
    }

    /**
     * Parses the value's ID with Integer.parseInt, which throws NumberFormatException for an ID
     * that is not an integer.
     */
    private int getValue()
    {
        //The availability must always be an integer value.
        return Integer.parseInt(var.getValue().getID());
    }

    @Override
    public String getID()
    {
        return SlotAvailabilityListener.class.getSimpleName() + "-" + hashCode();
    }
}
