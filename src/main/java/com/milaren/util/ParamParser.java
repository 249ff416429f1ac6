package com.milaren.util;

import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** A little Class that parses the parameters of a command line like:<br>
 * COMMAND PARAMETER1 PARAMETER2 ....<br>
 * PARAMETER may be seperated by colon.
 */

public final class ParamParser {
    /********* Private * static * final attributes ********************************/
    private static final Logger logger = LoggerFactory.getLogger(ParamParser.class
            .getCanonicalName());

    /********* Public Methods *******************************************************/

	/** Convert a "space" seperated string into a String-Array.<br>
     * If nrOfParam>-1 will check the number of read parameters.
     * Return null if string is null
     */
    public static String[] parseParamString(String str, String sep, int nrOfParam) {
        // A null string gives null, not an empty array.
        if (str == null) {
            logger.error("I can not parse a null string!");
            return null;
        }

        // Each character in sep is a separator of its own, and runs of separators produce no empty
        // tokens. For example "a,,b" with "," gives [a, b].
        StringTokenizer tok = new StringTokenizer(str, sep);
        // With -1 any number of tokens is accepted. Otherwise a mismatch gives null.
        if (nrOfParam != -1) {
            if (tok.countTokens() != nrOfParam) {
                logger.error("Wrong number of tokens in string : {}. Should be {}"
                        , str
                        , Integer.valueOf(nrOfParam));
                return null;
            }
        }

        String[] tokens = new String[tok.countTokens()];
        int count = 0;
        while (tok.hasMoreTokens()) {
            tokens[count] = tok.nextToken();
            count++;
        }

        return tokens;
    }

    /** Convert a "space" seperated string into a String-Array. removing the ignore-chars
     */
    public static String[] parseParamString(String str, String sep, int nrOfParam, String[] ignore) {
        String removedIgnored = str;
        // Every occurrence of each ignore string is removed before splitting. A null str throws
        // here rather than returning null.
        for (String c : ignore) {
            removedIgnored = removedIgnored.replace(c, "");
        }

        return parseParamString(removedIgnored, sep, nrOfParam);
    }

}
