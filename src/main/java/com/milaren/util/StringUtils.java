package com.milaren.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** This class contains a lot of usefull functions for strings.
 */
public class StringUtils {
    private static final Logger logger = LoggerFactory.getLogger(StringUtils.class.getCanonicalName());

    /** Replacing pattern by replace in template
     */
    public static String replaceInString(String template, String pattern, String replace) {
        if ((template == null) || (pattern == null) || (replace == null)) {
            return template;
        }
        int index = template.indexOf(pattern);
        if (index < 0) {
            return template;
        }
        String retval = "";
        // Always true here, since index < 0 returned above.
        if (index >= 0) {
            retval = template.substring(0, index);
        }
        retval = retval + replace;
        index += pattern.length();
        if (index < template.length()) {
            // The rest is handled recursively, so every occurrence is replaced. Recursion depth
            // grows with the number of matches.
            retval += replaceInString(template.substring(index), pattern, replace);
        }

        return retval;
    }


    /** Split a string from a delimiter
     */
    public static String[] split(String str, String separator) {
        // Tokenizer semantics apply: any character of separator splits, and empty tokens are
        // dropped.
        StringTokenizer tok = new StringTokenizer(str, separator);
        int i = tok.countTokens();
        String[] toks = new String[i];
        i = 0;
        while (tok.hasMoreTokens()) {
            toks[i] = tok.nextToken();
            i++;
        }
        return toks;
    }

    /** Get a List of tokens
     */
    public static List<String> findTokens(String pattern, String start, String end) {
        List<String> result = new ArrayList<String>();
        int index = pattern.indexOf(start);
        String key;
        int index_end;
        int ls = start.length();

        while (index >= 0) {
            // The end is searched after the start delimiter, so when start and end are the same
            // string, the start itself is not taken as the end.
            index_end = pattern.indexOf(end, index + ls);
            if (index_end < 0) {
                logger.error("findTokens - SYNTAXERROR in pattern '{}' : "
                        + "Starting '" + start + "' at position " + index
                        + " must be matched by a '" + end, pattern);
                return result;
            }
            key = pattern.substring(index + ls, index_end);

            result.add(key);

            index = pattern.indexOf(start, index_end + end.length());
        }
        return result;
    }

    public static final Collection<String> toCollection(String str, String separator) {
        Collection<String> c = new HashSet<String>();

        if (str != null) {
            // separator is a regex, so "." or "|" need escaping. The result is a set, so
            // duplicates and order are lost.
            for (String s : str.split(separator)) {
                // The empty check comes before trim, so a blank piece like " " adds an empty
                // string.
                if (!s.isEmpty()) {
                    c.add(s.trim());
                }
            }
        }

        return c;
    }

    public static final Collection<String> toCollection(String str) {
        return toCollection(str, ",");
    }

    public static final String toString(Collection<String> c, String separator) {
        StringBuilder sb = new StringBuilder();

        if (c != null) {
            for (String s : c) {
                sb.append(separator + s);
            }
        }

        // replaceFirst takes separator as a quoted literal, and it strips the leading separator added by
        // the loop. For [a, b] the builder holds ",a,b" and the result is "a,b".
        return sb.toString().replaceFirst(Pattern.quote(separator), "").trim();
    }

    public static final String toString(Collection<String> c) {
        return toString(c, ",");
    }
}
