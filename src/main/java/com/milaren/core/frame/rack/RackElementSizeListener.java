/*
 * Turns a change of one element's size variable on one axis into a rack update. When the value
 * differs from the last one seen, it builds the new rectangle, copies a new height to every
 * associated element, mutates the rack, then refreshes the size variables and fires the resized
 * trigger. A static guard shared by all instances makes height copying happen only at the
 * outermost level, so nested size changes mutate only their own element.
 */
package com.milaren.core.frame.rack;

import com.milaren.core.api.Role;
import com.milaren.core.api.StateValue;
import com.milaren.core.frame.rack.behaviors.BehaviorManager;
import com.milaren.core.state.StateListener;
import com.milaren.core.state.StateVar;
import com.milaren.core.state.value.StateValueUtils;
import com.milaren.util.Selectable;

import java.util.Collection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RackElementSizeListener implements StateListener
{
	private static final Logger logger = LoggerFactory.getLogger(RackElementSizeListener.class);
	/**
     * Guards against recursive resizing of associated elements.
     * A similar guard exists in {@link RackElementSizeConstraint}
     */
    private static RackElement isResizingAssociatedComps = null;

    private Role role;
	private StateVar sizeVar;
	private Axis axis;
	/**
	 * Seeded from the variable at construction and refreshed after every notification, whether or
	 * not the value changed.
	 */
	private StateValue previousValue;
	private RackController rackController;
	private Rack rack;

	public RackElementSizeListener(RackController rackController, Role r, StateVar sizeVar, Axis axis)
	{
		this.role = r;
		this.rackController = rackController;
		this.rack = rackController.getRack();
		this.sizeVar = sizeVar;
		this.axis = axis;
		this.previousValue = sizeVar.getValue();
	}

	@Override
	public boolean stateValueChanged(Selectable source)
	{
		StateValue value = sizeVar.getValue();
		boolean isDifferentValue = !previousValue.equals(value);
		if(isDifferentValue)
		{
			logger.info("Changed value from " + previousValue.getID() + " to " + value.getID() + " (role: " + role + ")");
			Rectangle newSize = getUpdatedSize(value);
			RackElement elm = rack.getElement(role);
            // Associated sizes are set before this element's rack mutation, so the rack sees the
            // partners' new heights first.
            if(elm.hasAssociations())
            {
                updateAssociated(elm, newSize);
            }

            rack.mutate(role, newSize);
			rack.getDebugInfoProvider().logState("After setting size " + newSize);

			rackController.updateElementSizeVariables();
			rackController.notifyListeners(BehaviorManager.BehaviorTrigger.ELEMENT_RESIZED, rackController.getRackComponents());
		}
		// Refreshed on every call, so the next comparison is against the current value.
		previousValue = sizeVar.getValue();
		return true;
	}



	private void updateAssociated(RackElement source, Rectangle newSize)
    {
        // Only heights propagate, and only from the outermost call while the guard is null.
        if(axis == Axis.Y && isResizingAssociatedComps == null)
        {
            isResizingAssociatedComps = source;
            Collection<RackElement> fullAssociation = source.getFullAssociation();
            System.out.println("Associations for " + source + " will now be updated: " + fullAssociation);
            // Behaviors stay blocked for the whole loop and are released in the finally block.
            rackController.getBehaviorManager().blockBehaviors(true);
            try
            {
            for(RackElement a : fullAssociation)
            {
                StateVar var = rackController.getSizeHelper().getSizeVar(a.getComponent(), axis);
                // A new height of 40 is passed as "40" to each associated variable; a rejected
                // value is only logged.
                String val = String.valueOf(newSize.get(axis));
                if(!var.setValue(val))
                {
                    logger.error("Value was not in domain of associated element: " + a);
                }
            }
            }
            finally
            {
                // Reset even if setValue throws, so height propagation is not left off for all
                // listeners.
                isResizingAssociatedComps = null;
                rackController.getBehaviorManager().blockBehaviors(false);
            }
        }
    }

    /**
	 *  Reset value before size change
	 */
	private void reset()
	{
		logger.warn("Tried changing illegal element " + axis + "-size from " + previousValue + " to " + sizeVar.getValue() + ". Resetting to " + previousValue);
		sizeVar.setValue(previousValue);
	}

	private Rectangle getUpdatedSize(StateValue value)
	{
		Rectangle size = rack.getElement(role).getSize();
		Rectangle newSize = new Rectangle(size);
		newSize.set(axis, StateValueUtils.getInt(value));
		return newSize;
	}


	@Override
	public String getID()
	{
		// Built from the class name and this object's hash code, so each listener instance gets
		// its own ID.
		return RackElementSizeListener.class.getSimpleName() + "-" + hashCode();
	}


}
