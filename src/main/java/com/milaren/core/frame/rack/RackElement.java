package com.milaren.core.frame.rack;

import com.google.common.base.MoreObjects;
import com.milaren.core.ComponentState;
import com.milaren.core.api.Role;
import com.milaren.core.state.StateConstants;
import com.milaren.core.state.StateVar;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An element placed in the rack, backed by a role and its logical size.
 */
public class RackElement
{
	private static final Logger logger = LoggerFactory.getLogger(RackElement.class);

	private final Role role;
	private final Rectangle size;

	/**
	 * May be null; setLegalVar then only logs and keeps the flag locally.
	 */
	private final StateVar legalVar;
    private boolean isLegal;
	private final SizeHelper sizeHelper;
    private final RackController rackController;
    private final Set<RackElement> associated = new HashSet<>();

    /**
	 * Constructor is package-private. It is meant to construct only for the rack and WITHOUT listeners.
	 *
	 * @param role        the underlying role
	 * @param size        the element size
	 * @param rackController   the controller of the rack
	 */
	RackElement(Role role, Rectangle size, RackController rackController)
	{
		this.role = role;
		this.size = size;
		this.rackController = rackController;
        this.legalVar = rackController.getLegalVar(role);
		this.sizeHelper = rackController.getSizeHelper();
	}

    /**
	 * Get underlying role.
	 *
	 * @return The role associated with this element
	 */
	public Role getRole()
	{
		return role;
	}

	/**
	 * Get LOGICAL size of element. That is, NOT the visual size. The logical size is in terms of number of
	 * columns and rows occupied. I.e. this method returns the size used by the placement algorithm.
	 *
	 * @return logical element size.
	 */
	public Rectangle getSize()
	{
		// Returns a read-only copy so callers cannot change the stored logical size.
		return new Rectangle.ImmutableRectangle(size);
	}

	/**
	 * Get VISUAL size.
	 * This is the size used for rendering.
	 * @return the summed column widths and row heights covered by this element
	 */
	public Rectangle getVisualSize()
	{
		// The position comes from the navigator on every call, so the result follows the element's
		// current placement.
		Position pos = rackController.getNavigator().getPosition(role);
        // Covers columns pos.x through pos.x + width - 1 inclusive, e.g. x=2, width 3 sums columns
        // 2..4.
        int width = sizeHelper.columnWidths(pos.x, pos.x + getSize().width() - 1);
		int height = sizeHelper.rowHeights(pos.y, pos.y + getSize().height() - 1);

		return new Rectangle.ImmutableRectangle(width, height);
	}

	public ComponentState getComponent()
	{
		return (ComponentState) role.getComponentValue();
	}

    private void setLegalVar(boolean legal)
    {
        // The local flag is updated even when the state variable cannot be written.
        isLegal = legal;
        if(legalVar != null)
        {
            // The variable is written with "true"/"false", so a non-boolean variable is left
            // untouched.
            if(legalVar.getValueType() != StateConstants.ValueType.VAL_BOOLEAN)
            {
                logger.error("Value type of rack legal var must be boolean");
            }
            else
            {
                logger.debug("Setting legality on " + getComponent()+ ": " + legalVar.getValue());
                legalVar.setValue(String.valueOf(legal));
            }
        }
        else
        {
            logger.info("Not setting legal variable on rack element because none was defined");
        }
    }

    public boolean isLegal()
    {
        return isLegal;
    }

    /**
     * Position and size each count as legal when their variables are missing; both must be legal
     * for the element to be legal.
     */
    public void updateLegality()
    {
        boolean isLegalSize = true;
        boolean isLegalPosition = true;

        StateVar posX = rackController.getPosVar(role, Axis.X);
        StateVar posY = rackController.getPosVar(role, Axis.Y);

        // Check position legality
        if(posX != null && posY != null)
        {
            isLegalPosition = posX.getLegalValues().contains(posX.getValue()) && posY.getLegalValues().contains(posY.getValue());
        }

        // Check size legality
        StateVar width = sizeHelper.getSizeVar(getComponent(), Axis.X);
        StateVar height = sizeHelper.getSizeVar(getComponent(), Axis.Y);

        if(width != null && height != null)
        {
            isLegalSize = width.getLegalValues().contains(width.getValue()) && height.getLegalValues().contains(height.getValue());
        }

        setLegalVar(isLegalSize && isLegalPosition);
    }

    /**
     * Association is kept symmetric: both sides are added, and a duplicate is logged instead of
     * rejected.
     */
    public void associate(RackElement other)
    {
        if(this == other)
        {
            logger.error("Cannot associate elements with it self: " + this);
            return;
        }
        if(!associated.add(other))
        {
            logger.error(this + " was already associated with " + other);
        }

        if(!other.associated.add(this))
        {
            logger.error(other + " was already associated with " + this);
        }
    }

    /**
     * Removes both directions; each side logs separately if it was not linked.
     */
    public void dissociate(RackElement other)
    {
        if(!associated.remove(other))
        {
            logger.error(this + " was not associated with " + other);
        }

        if(!other.associated.remove(this))
        {
            logger.error(other + " was not associated with " + this);
        }
    }

    /**
     * Transitive closure of associations, excluding this element.
     */
    public Collection<RackElement> getFullAssociation()
    {
        Collection<RackElement> full = getFullAssociation(new HashSet<>());
        full.remove(this); // The recursive collection includes this element itself
        return full;
    }

    Collection<RackElement> getAssociations()
    {
        // Returns the live set, not a copy.
        return associated;
    }

	public boolean hasAssociations()
    {
        return !associated.isEmpty();
    }

    /**
     * The shared checked set stops cycles, since associations are always mutual.
     */
    private Collection<RackElement> getFullAssociation(HashSet<RackElement> checked)
    {
        HashSet<RackElement> association = new HashSet<>();
        if(checked.contains(this)) return association;

        association.add(this);
        checked.add(this);

        for(RackElement e : associated)
        {
            association.addAll(e.getFullAssociation(checked));
        }
        return association;
    }

	@Override
	public String toString()
	{
		// Associated elements are listed by role ID only, which keeps the string from recursing
		// through the mutual links.
		List<String> assoc = associated.stream().map(e -> e.getRole().getID()).collect(Collectors.toList());
		String objectId = Integer.toHexString(this.hashCode());
		return  MoreObjects.toStringHelper(this)
						   .add("role", role.getID())
						   .add("component", getComponent())
						   .add("size", size)
                           .add("associated", assoc)
						   .toString() + "@" + objectId;
	}
}
