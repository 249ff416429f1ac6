package com.milaren.util;

import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class compares two strings by the first number found in each.
 */
public class StringNumberComparator implements Comparator<String> {

    /**
     * This methode compares two strings by the first number found in each.
     * @param s1 the first string
     * @param s2 the second string
     * @return -1, 0 or 1 if s1 < s2, s1==s2 or s1 > s2 
     */
	@Override
	public int compare(String s1, String s2) {
        // This matches the first signed decimal or exponent number. For example "x-1.5e2y" gives
        // -150.0.
        Pattern p = Pattern.compile("[-+]?[0-9]*\\.?[0-9]+([eE][-+]?[0-9]+)?");
		Matcher m1 = p.matcher(s1);
		Matcher m2 = p.matcher(s2);

		double d1, d2;
		try {
			// A string with no number counts as 0.
			d1 = m1.find() ? Double.parseDouble(m1.group()) : 0.0;
			d2 = m2.find() ? Double.parseDouble(m2.group()) : 0.0;
		}
		catch (Exception e) {
			// If a found number cannot be parsed, both count as 0.
			d1 = 0.0; d2 = 0.0;
		}
		return Double.compare(d1,d2);
    }
}
