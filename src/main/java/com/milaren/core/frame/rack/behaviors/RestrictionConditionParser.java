/*
 * Turns one restriction-condition tag into an IRestrictionCondition chosen by its lower-cased
 * name. A range condition is built from two corner positions, and an unoccupied condition takes no
 * parameters. Any other name is logged and yields an EmptyRestrictionCondition.
 */
package com.milaren.core.frame.rack.behaviors;

import com.milaren.core.frame.rack.Position;
import com.milaren.core.frame.rack.behaviors.conditions.EmptyRestrictionCondition;
import com.milaren.core.frame.rack.behaviors.conditions.IRestrictionCondition;
import com.milaren.core.frame.rack.behaviors.conditions.RangeRestrictionCondition;
import com.milaren.core.frame.rack.behaviors.conditions.UnoccupiedRestrictionCondition;
import com.milaren.reader.Tag;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class used to parse the restriction conditions.
 *
 */
public class RestrictionConditionParser
{
    private static final Logger logger = LoggerFactory.getLogger(RestrictionConditionParser.class);

    private RestrictionConditionParser()
    {
    }

    /**
     * Tag-name constants must stay lower-case to match the lower-cased name in the switch; the
     * four coordinate names are the range tag's parameters.
     */
    private static final String RANGE_RESTRICTION_CONDITION = "rangerestrictioncondition";
    private static final String RANGE_RESTRICTION_CONDITION_X1 = "x1";
    private static final String RANGE_RESTRICTION_CONDITION_Y1 = "y1";
    private static final String RANGE_RESTRICTION_CONDITION_X2 = "x2";
    private static final String RANGE_RESTRICTION_CONDITION_Y2 = "y2";
    private static final String UNOCCUPIED_RESTRICTION_CONDITION = "unoccupiedrestrictioncondition";

    /**
     * Public method used to parse a condition from a tag.
     * 
     * @param fileName
     *            the file name
     * @param tag
     *            the tag from which to read the condition.
     * @return the parsed RestrictionCondition
     */
    public static IRestrictionCondition parseRestrictionCondition(String fileName, Tag tag)
    {
        logger.info("File: {}. Parsing restriction condition.", fileName);
        switch (tag.getName().toLowerCase())
        {
            case RANGE_RESTRICTION_CONDITION:
                return parseRangeRestrictionCondition(tag);
            case UNOCCUPIED_RESTRICTION_CONDITION:
                return new UnoccupiedRestrictionCondition();
            default:
                // The whole tag is rendered as XML for the log so the unrecognised element can be
                // found in its file.
                String tagXML = tag.toXML();
                logger.error("file name: {}. " + "Unknow restriction condition: {}", fileName, tagXML);
                return new EmptyRestrictionCondition();
        }
    }

    /**
     * Each coordinate text goes through Integer.valueOf, which throws NumberFormatException for
     * non-integer text such as "1.5". For x1="0", y1="2", x2="3", y2="5" the condition gets
     * Position(0, 2) and Position(3, 5).
     */
    private static IRestrictionCondition parseRangeRestrictionCondition(Tag tag)
    {
        String x1 = tag.getParameter(RANGE_RESTRICTION_CONDITION_X1, true);
        String y1 = tag.getParameter(RANGE_RESTRICTION_CONDITION_Y1, true);
        String x2 = tag.getParameter(RANGE_RESTRICTION_CONDITION_X2, true);
        String y2 = tag.getParameter(RANGE_RESTRICTION_CONDITION_Y2, true);

        Position pos1 = new Position(Integer.valueOf(x1), Integer.valueOf(y1));
        Position pos2 = new Position(Integer.valueOf(x2), Integer.valueOf(y2));

        return new RangeRestrictionCondition(pos1, pos2);
    }
}
