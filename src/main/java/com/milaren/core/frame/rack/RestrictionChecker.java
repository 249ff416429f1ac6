/*
 * Decides whether a component type may sit at a position by running it through every restriction
 * behavior whose condition holds there. Each applicable restriction filters a one-element
 * collection in turn, and the type is legal only if it is still present at the end.
 */
package com.milaren.core.frame.rack;

import com.milaren.core.frame.rack.behaviors.RestrictionRackBehavior;
import com.milaren.core.proto.ComponentType;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Applies restriction behaviors to see if a restriction applies on a given
 * position. Used to see if a given rack element is legal to place in a
 * position.
 *
 */
class RestrictionChecker
{
    private static final Logger logger = LoggerFactory.getLogger(RestrictionChecker.class);
    /**
     * Starts empty, so every type is legal until restrictions are set; the given set is stored by
     * reference.
     */
    private Set<RestrictionRackBehavior> restrictions = Collections.emptySet();

    void setRestrictions(Set<RestrictionRackBehavior> restrictions)
    {
        this.restrictions = restrictions;
    }

    boolean isLegal(ComponentType comp, Position pos)
    {
        Collection<ComponentType> filtered = new HashSet<>();
        filtered.add(comp);
        for (RestrictionRackBehavior restriction : restrictions)
        {
            boolean condition;
            try
            {
                condition = restriction.getCondition().test(pos);
            }
            catch (Exception e)
            {
                // A condition that throws is logged and its behavior skipped, as if the condition
                // were false.
                logger.error("Failed evaluating condition: "+restriction.getCondition()+". Ignoring behavior.");
                continue;
            }
            if (condition)
            {
                try
                {
                    restriction.getRestriction().filter(filtered);
                }
                catch (Exception e)
                {
                    // A failing filter is logged and the loop goes on with whatever the collection
                    // then holds.
                    logger.error("Failed applying restriction: "+restriction.getRestriction());
                    e.printStackTrace();
                }
            }
        }
        return filtered.contains(comp);
    }

}
