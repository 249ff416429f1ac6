/*
 * Turns one constraint tag into an IConstraint, choosing the type from the tag name compared
 * case-insensitively. Constant constraints copy two parameters directly, the four mirror
 * constraints look up their source StateVar on the rack component, and the anchor constraint
 * converts its parameter to an Anchor constant. Deletion prevention takes no parameters. An
 * unknown tag name, a mirrored variable missing from the rack or an anchor that fails the enum
 * check yields an EmptyConstraint rather than an exception.
 */
package com.milaren.core.frame.rack.behaviors;

import com.milaren.core.ComponentState;
import com.milaren.core.frame.rack.behaviors.constraints.ConstantConstraint;
import com.milaren.core.frame.rack.behaviors.constraints.EmptyConstraint;
import com.milaren.core.frame.rack.behaviors.constraints.HeightMirrorConstraint;
import com.milaren.core.frame.rack.behaviors.constraints.IConstraint;
import com.milaren.core.frame.rack.behaviors.constraints.PositionXMirrorConstraint;
import com.milaren.core.frame.rack.behaviors.constraints.PositionYMirrorConstraint;
import com.milaren.core.frame.rack.behaviors.constraints.PreventDeletionConstraint;
import com.milaren.core.frame.rack.behaviors.constraints.RackAnchorConstraint;
import com.milaren.core.frame.rack.behaviors.constraints.WidthMirrorConstraint;
import com.milaren.core.state.StateVar;
import com.milaren.reader.Tag;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class used to parse constraints.
 */
public class ConstraintParser
{
    private static final Logger logger = LoggerFactory.getLogger(ConstraintParser.class);

    private ConstraintParser()
    {
    }

    /**
     * Every tag-name constant must stay lower-case, since parseConstraint lower-cases the tag name
     * before the switch; a tag written "PositionXMirrorConstraint" therefore matches
     * POSITION_X_MIRROR_CONSTRAINT.
     */
    private static final String CONSTANT_CONSTRAINT = "constantconstraint";
    private static final String CONSTANT_CONSTRAINT_VARID = "varid";
    private static final String CONSTANT_CONSTRAINT_VALUE = "value";

    private static final String POSITION_X_MIRROR_CONSTRAINT = "positionxmirrorconstraint";
    private static final String POSITION_Y_MIRROR_CONSTRAINT = "positionymirrorconstraint";
    private static final String WIDTH_MIRROR_CONSTRAINT = "widthmirrorconstraint";
    private static final String HEIGHT_MIRROR_CONSTRAINT = "heightmirrorconstraint";
    /**
     * The four mirror constraints share this parameter, which names a variable in the rack
     * component's state vector.
     */
    private static final String MIRROR_CONSTRAINT_VARID = "mirroredvarid";
    
    private static final String DELETION_CONSTRAINT = "preventdeletionconstraint";
    private static final String RACK_ANCHOR_CONSTRAINT = "rackanchorconstraint";
    private static final String RACK_ANCHOR_CONSTRAINT_ANCHOR = "anchor";

    /**
     * Public method used to parse a constraint from a tag.
     * 
     * @param tag
     *            the tag from which to read the constraints.
     * @param rack
     *            the current rack
     * @return the parsed {@link IConstraint}, or an {@link EmptyConstraint} if
     *         the parsing failed.
     */
    public static IConstraint parseConstraint(String fileName, Tag tag, ComponentState rack)
    {
        logger.info("File: {}. Parsing constraint.", fileName);
        switch (tag.getName().toLowerCase())
        {
            case CONSTANT_CONSTRAINT:
                return parseConstantConstraint(tag);
                
            case POSITION_X_MIRROR_CONSTRAINT:
                return parsePositionXmirrorConstraint(tag, rack);
              
            case POSITION_Y_MIRROR_CONSTRAINT:
                return parsePositionYmirrorConstraint(tag, rack);
               
            case WIDTH_MIRROR_CONSTRAINT:
                return parseWidthMirrorConstraint(tag, rack);
               
            case HEIGHT_MIRROR_CONSTRAINT:
                return parseHeightMirrorConstraint(tag, rack);
            
            case RACK_ANCHOR_CONSTRAINT:
                return parseRackAnchorConstraint(tag);
            case DELETION_CONSTRAINT:
                return new PreventDeletionConstraint();

            // Logs the whole tag as XML, then falls back to an EmptyConstraint so the caller still
            // receives a non-null constraint.
            default:
                String tagXML = tag.toXML();
                logger.error("file name: {}. " + "Unknow constraint: {}", fileName, tagXML);
                return new EmptyConstraint();
        }
    }

    private static IConstraint parseConstantConstraint(Tag tag)
    {
        // Neither value is checked against the rack here, unlike the mirror constraints' variable
        // id.
        String varId = tag.getParameter(CONSTANT_CONSTRAINT_VARID, true);
        String value = tag.getParameter(CONSTANT_CONSTRAINT_VALUE, true);
        return new ConstantConstraint(varId, value);
    }

    /**
     * Each mirror parser follows the same pattern: resolve the source variable on the rack, and
     * return an EmptyConstraint when getSourceVar reports it missing by returning null.
     */
    private static IConstraint parsePositionXmirrorConstraint(Tag tag, ComponentState rack)
    {
        StateVar source = getSourceVar(tag, rack);
        if (source == null)
        {
            return new EmptyConstraint();
        }
        return new PositionXMirrorConstraint(source);
    }

    private static IConstraint parsePositionYmirrorConstraint(Tag tag, ComponentState rack)
    {
        StateVar source = getSourceVar(tag, rack);
        if (source == null)
        {
            return new EmptyConstraint();
        }
        return new PositionYMirrorConstraint(source);
    }

    private static IConstraint parseWidthMirrorConstraint(Tag tag, ComponentState rack)
    {
        StateVar source = getSourceVar(tag, rack);
        if (source == null)
        {
            return new EmptyConstraint();
        }
        return new WidthMirrorConstraint(source);
    }

    private static IConstraint parseHeightMirrorConstraint(Tag tag, ComponentState rack)
    {
        StateVar source = getSourceVar(tag, rack);
        if (source == null)
        {
            return new EmptyConstraint();
        }
        return new HeightMirrorConstraint(source);
    }

    private static IConstraint parseRackAnchorConstraint(Tag tag)
    {
        // Upper-casing lets the parameter be written in any letter case while being compared
        // against the Anchor constant names.
        String anchor = tag.getParameter(RACK_ANCHOR_CONSTRAINT_ANCHOR, true).toUpperCase();
        
        // Anchor.valueOf is only reached after this check passes; when it fails, an
        // EmptyConstraint is returned instead.
        if(!EnumUtility.checkEnumValue(Anchor.class, anchor))
            return new EmptyConstraint();
            
        return new RackAnchorConstraint(Anchor.valueOf(anchor));
    }

    /**
     * Returns true when the rack's state vector has the variable; otherwise it logs the id and the
     * tag's XML and returns false.
     */
    private static boolean isVariablePresentInRack(Tag tag, ComponentState rack, String varId)
    {
        if (rack.getStateVector().existVar(varId))
        {
            return true;
        }
        logger.error("{} doesn't exist on rack component", varId);
        String tagXML = tag.toXML();
        logger.error("Tag: {}", tagXML);
        return false;
    }

    /**
     * Returns the rack's variable named by the mirroredvarid parameter, or null when the rack
     * lacks it.
     */
    private static StateVar getSourceVar(Tag tag, ComponentState rack)
    {
        String varId = tag.getParameter(MIRROR_CONSTRAINT_VARID, true);
        if (!isVariablePresentInRack(tag, rack, varId))
        {
            return null;
        }
        return rack.getStateVector().getVar(varId);
    }

}
