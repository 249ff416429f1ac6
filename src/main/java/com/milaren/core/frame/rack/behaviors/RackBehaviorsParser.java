/*
 * Builds the list of rack behaviors described by a behaviors XML tree. Each child of the root tag
 * is dispatched by its lower-cased name. Constraint, action and restriction behaviors are built
 * from their first two child tags through the matching condition and element parsers. An include
 * tag loads another definition through the resource finder and parses it recursively with the same
 * rack. Malformed behavior tags and unknown names are logged and skipped, so the result keeps
 * document order, with included behaviors inserted where their include tag stood.
 */
package com.milaren.core.frame.rack.behaviors;

import com.milaren.core.ComponentState;
import com.milaren.core.frame.rack.behaviors.actions.IAction;
import com.milaren.core.frame.rack.behaviors.conditions.ICondition;
import com.milaren.core.frame.rack.behaviors.conditions.IRestrictionCondition;
import com.milaren.core.frame.rack.behaviors.constraints.IConstraint;
import com.milaren.core.frame.rack.behaviors.restrictions.IRestriction;
import com.milaren.core.system.io.FileReader;
import com.milaren.reader.Tag;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class used to parse the information from a XML tag or file.
 * 
 */
public class RackBehaviorsParser
{
    private static final Logger logger = LoggerFactory.getLogger(RackBehaviorsParser.class);

    private RackBehaviorsParser()
    {
    }

    private static final String CONSTRAINT_BEHAVIOR = "constraintbehavior";
    private static final String ACTION_BEHAVIOR = "actionbehavior";
    private static final String ACTION_TRIGGER = "trigger";
    private static final String RESTRICTION_BEHAVIOR = "restrictionbehavior";
    /**
     * An include tag names the file to pull in through its src parameter.
     */
    private static final String INCLUDE_BEHAVIOR_DEFINITION_FILE = "include";
    private static final String INCLUDE_FILE_NAME = "src";

    /**
     * Returns a new ArrayList; behaviors from nested includes come back through this same method
     * and are appended in place.
     */
    public static Collection<RackBehavior> parse(String fileName, Tag rootTag, ResourceBehaviorsFinder resourceFinder,
            ComponentState rack)
    {
        logger.info("parsing file: {}.", fileName);

        Collection<RackBehavior> behaviors = new ArrayList<RackBehavior>();

        for (Tag subTag : rootTag)
        {
            switch (subTag.getName().toLowerCase())
            {
                case CONSTRAINT_BEHAVIOR:
                    RackBehavior constraint = parseConstraintBehavior(fileName, subTag, rack);
                    addBehavior(behaviors, constraint);
                    break;
                case ACTION_BEHAVIOR:
                    RackBehavior action = parseActionBehavior(fileName, subTag);
                    addBehavior(behaviors, action);
                    break;
                case RESTRICTION_BEHAVIOR:
                    RackBehavior restriction = parseRestrictionBehavior(fileName, subTag);
                    addBehavior(behaviors, restriction);
                    break;
                case INCLUDE_BEHAVIOR_DEFINITION_FILE:
                    Collection<RackBehavior> includeBehaviors = parseInclude(subTag, resourceFinder, rack);
                    // An include that resolves to no file adds nothing here.
                    behaviors.addAll(includeBehaviors);
                    break;
                default:
                    logger.error("file name: {}. " + "Unknow rack Behavior: {}", fileName, subTag.getName());
            }
        }
        return behaviors;
    }

    /**
     * The behavior parsers return null for tags that fail the format check, and those are dropped
     * here.
     */
    private static void addBehavior(Collection<RackBehavior> behaviors, RackBehavior behavior)
    {
        // only add non-null behaviors
        if (behavior != null)
        {
            behaviors.add(behavior);
        }
    }

    /**
     * The first child is read as the condition and the second as the constraint; any further
     * children are ignored. check guarantees that both next calls find an element.
     */
    private static RackBehavior parseConstraintBehavior(String fileName, Tag tag, ComponentState rack)
    {
        if (!check(fileName, tag))
        {
            return null;
        }
        Iterator<Tag> iterator = tag.iterator();
        Tag firstChild = iterator.next();
        ICondition condition = ConditionParser.parseCondition(fileName, firstChild);
        Tag secondChild = iterator.next();
        IConstraint constraint = ConstraintParser.parseConstraint(fileName, secondChild, rack);
        return new ConstraintRackBehavior(condition, constraint);
    }

    private static RackBehavior parseActionBehavior(String fileName, Tag tag)
    {
        if (!check(fileName, tag))
        {
            return null;
        }

        // The trigger parameter must name a BehaviorTrigger constant in any letter case; valueOf
        // throws IllegalArgumentException for any other text.
        String triggerParam = tag.getParameter(ACTION_TRIGGER, true);
        BehaviorManager.BehaviorTrigger trigger = BehaviorManager.BehaviorTrigger.valueOf(triggerParam.toUpperCase());

        Iterator<Tag> iterator = tag.iterator();
        Tag firstChild = iterator.next();
        ICondition condition = ConditionParser.parseCondition(fileName, firstChild);
        Tag secondChild = iterator.next();
        IAction action = ActionParser.parseAction(fileName, secondChild);
        return new ActionRackBehavior(trigger, condition, action);
    }

    /**
     * Uses the same two-child layout, but the first child is parsed as a restriction condition
     * rather than a general condition.
     */
    private static RackBehavior parseRestrictionBehavior(String fileName, Tag tag)
    {
        if (!check(fileName, tag))
        {
            return null;
        }
        Iterator<Tag> iterator = tag.iterator();
        Tag firstChild = iterator.next();
        IRestrictionCondition restrictionCondition = RestrictionConditionParser.parseRestrictionCondition(fileName,
                firstChild);
        Tag secondChild = iterator.next();
        IRestriction restriction = RestrictionParser.parseRestriction(fileName, secondChild);
        return new RestrictionRackBehavior(restrictionCondition, restriction);
    }

    private static Collection<RackBehavior> parseInclude(Tag tag, ResourceBehaviorsFinder resourceFinder,
            ComponentState rack)
    {
        // Here fileName is the included file's name, and it is passed on so log lines from the
        // nested parse name that file.
        String fileName = tag.getParameter(INCLUDE_FILE_NAME, true);

        URL includeDefinition = resourceFinder.findBehaviorsDefinition(fileName);

        // A file the finder cannot locate is skipped without a log entry here.
        if (includeDefinition == null)
        {
            // no file has been found, thus we return an empty list of
            // behaviors.
            return Collections.emptyList();
        }

        Tag includeRootTag = FileReader.readXMLFromURL(includeDefinition);

        logger.info("File: {}. Parsing include tag.", fileName);
        return parse(fileName, includeRootTag, resourceFinder, rack);
    }

    /**
     * Requires the tag to have at least two children, and renders the XML up front so both failure
     * paths can log it. For a tag with one child, the second hasNext is false and the check fails.
     */
    private static boolean check(String fileName, Tag tag)
    {
        String tagXML = tag.toXML();
        Iterator<Tag> iterator = tag.iterator();
        if (!iterator.hasNext())
        {
            logger.error("file name: {}. " + "format error. tag:  {}", fileName, tagXML);
            return false;
        }
        iterator.next();
        if (!iterator.hasNext())
        {
            logger.error("file name: {}. " + "format error. tag:  {}", fileName, tagXML);
            return false;
        }
        return true;
    }

}
