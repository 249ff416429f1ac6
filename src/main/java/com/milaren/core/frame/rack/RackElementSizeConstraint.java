package com.milaren.core.frame.rack;

import com.milaren.core.api.Role;
import com.milaren.core.api.StateValue;
import com.milaren.core.frame.FrameConstraint;
import com.milaren.core.state.StateValueSet;
import com.milaren.core.state.StateVar;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Constraint ensure that the activeComponent size changes match the rack layout.
 * I.e. after setting a size we need to check that it does not infer with the rack layout.
 * <p>
 * This way we enforce that the activeComponent is only changed if the rack layout can handle it.
 */
public class RackElementSizeConstraint extends FrameConstraint<StateVar>
{
	private static final Logger logger = LoggerFactory.getLogger(RackElementSizeConstraint.class);
    /** See field in {@link RackElementSizeListener} */
    private static Object isConsideringAssociatedSizes = null;

    private Role role;
	private Axis axis;
	private Rack rack;
	private final RackController rackController;

	public RackElementSizeConstraint(RackController rackController, StateVar var, Role r, Axis axis)
	{
		super(rackController, var);
		this.role = r;
		this.axis = axis;
		this.rack = rackController.getRack();
		this.rackController = rackController;
	}

	@Override
	public void filterLegalValues(StateValueSet legalValues)
	{
		// Only discrete value sets can be narrowed here; any other set is left unfiltered.
		if(!legalValues.isDiscrete())
		{
			logger.error("Non-discrete legalvalues on : {}", getVar());
			return;
		}

		try
        {
            // Only height is tied across associated elements, and not while a collection is
            // already running.
            if(hasAssociations() && isConsideringAssociatedSizes == null && axis == Axis.Y)
            {
                // Narrows to values that appear among the associated elements' legal values.
                legalValues.intersection(findAssociatedLegalValues());
            }
        } catch (Exception e)
        {
            logger.error("Failed finding associated size legal values");
            e.printStackTrace();
        }
		// Runs after the association filter, so only values surviving it are tested against the
		// rack layout.
		legalValues.intersection(findRackLegals(legalValues));
	}

    private boolean hasAssociations()
    {
        // A none role has no rack element to look up.
        return !role.isNone() && rack.getElement(role).hasAssociations();
    }

    private List<StateValue> findAssociatedLegalValues()
    {
        List<StateValue> assocLegals = new ArrayList<>();
        boolean first = true;
        RackElement elm = rack.getElement(role);

        // Collect the legal values of all elements associated with this one.
        // This is only used for HEIGHT!
        isConsideringAssociatedSizes = elm;
        try
        {
            for(RackElement a : elm.getFullAssociation())
            {
                StateVar assocSize = rackController.getSizeHelper().getSizeVar(a.getComponent(), axis);
                if(first)
                {
                    assocLegals.addAll(assocSize.getLegalValues());
                    first = false;
                }
                else
                {
                    assocLegals.retainAll(assocSize.getLegalValues());
                }
            }
        }
        finally
        {
            // Cleared even if the loop throws, so later height filtering keeps the association step.
            isConsideringAssociatedSizes = null;
        }

        return assocLegals;
    }

    private List<StateValue> findRackLegals(StateValueSet legalValues)
    {
        List<StateValue> legals = new ArrayList<>();

        RackValidator validator = new RackValidator(rackController);
        for(StateValue value : legalValues.getList())
        {
            // Each candidate keeps the current size on the other axis and changes only this axis.
            Rectangle newSize = getUpdatedSize(value);
            boolean canChange = validator.canMutate(role, newSize);
            if(canChange)
            {
                legals.add(value);
            }
        }
        return legals;
    }

    private Rectangle getUpdatedSize(StateValue value)
    {
        Rectangle size = rack.getElement(role).getSize();
        Rectangle newSize = new Rectangle(size);
        newSize.set(axis, toInt(value));
        return newSize;
    }

    private int toInt(StateValue val)
    {
        try
        {
            return Integer.parseInt(val.getID());
        }
        catch (NumberFormatException e)
        {
            logger.error("Could not parse " + val.getID() + " as integer.");
            // An unparsable value becomes -1 and goes through the layout check as that size.
            return -1;
        }
    }
}
