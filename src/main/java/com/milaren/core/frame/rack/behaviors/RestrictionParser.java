package com.milaren.core.frame.rack.behaviors;

import com.milaren.core.frame.rack.behaviors.restrictions.EmptyRestriction;
import com.milaren.core.frame.rack.behaviors.restrictions.IRestriction;
import com.milaren.core.frame.rack.behaviors.restrictions.ToaRestriction;
import com.milaren.reader.Tag;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class used to parse the restrictions.
 */
public class RestrictionParser
{
    private static final Logger logger = LoggerFactory.getLogger("com.milaren.rackcompleter."
            + RestrictionParser.class.getSimpleName());

    private RestrictionParser()
    {
    }
    private static final String TOA_RESTRICTION = "toarestriction";

    /**
     * Public method used to parse a restriction from a tag.
     * 
     * @param fileName
     *            the file name
     * @param tag
     *            the tag from which to read the restriction.
     * @return the parsed restriction, or an {@link EmptyRestriction} if the tag is unknown
     */
    public static IRestriction parseRestriction(String fileName, Tag tag)
    {
        logger.info("File: {}. Parsing restriction.", fileName);
        switch (tag.getName().toLowerCase())
        {
            case TOA_RESTRICTION:
                return parseToaRestriction(tag);
            default:
                logger.error("file name: {}. " + "Unknow restriction: {}", fileName, tag.getName());
                return new EmptyRestriction();
        }
    }

    /**
     * Each child tag's text content becomes one entry, in document order; a tag with no children
     * gives an empty list.
     */
    private static IRestriction parseToaRestriction(Tag tag)
    {
        ArrayList<String> toas = new ArrayList<String>();
        for (Tag subTag : tag)
        {
            toas.add(subTag.getContent());
        }

        return new ToaRestriction(toas);
    }
}
