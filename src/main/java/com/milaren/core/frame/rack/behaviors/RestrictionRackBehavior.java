/*
 * Pairs a restriction condition with a restriction; RackBehaviorsParser creates it from a
 * restrictionbehavior tag. setRackController hands the same controller to both parts, and toString
 * prints them on separate lines after two blank lines.
 */
package com.milaren.core.frame.rack.behaviors;

import com.milaren.core.frame.rack.RackController;
import com.milaren.core.frame.rack.behaviors.conditions.IRestrictionCondition;
import com.milaren.core.frame.rack.behaviors.restrictions.IRestriction;

/**
 * Represents a behavior that is defined with a restriction condition and a restriction.
 * 
 *
 */
public class RestrictionRackBehavior extends RackBehavior
{

    private IRestrictionCondition condition;
    private IRestriction restriction;

    public RestrictionRackBehavior(IRestrictionCondition condition, IRestriction restriction)
    {
        this.condition = condition;
        this.restriction = restriction;
    }

    @Override
    void setRackController(RackController rackController)
    {
        // Both parts must be non-null by now; the shown parsers always supply objects, falling
        // back to empty ones when a tag is unknown.
        this.condition.setRackController(rackController);
        this.restriction.setRackController(rackController);
    }

    public IRestrictionCondition getCondition()
    {
        return condition;
    }

    public IRestriction getRestriction()
    {
        return restriction;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(System.lineSeparator());
        sb.append(System.lineSeparator());
        sb.append("RestrictionRackBehavior [");
        sb.append(System.lineSeparator());
        sb.append("condition=" + condition);
        sb.append(System.lineSeparator());
        sb.append("restriction=" + restriction);
        sb.append(System.lineSeparator());
        return sb.toString();
    }
}
