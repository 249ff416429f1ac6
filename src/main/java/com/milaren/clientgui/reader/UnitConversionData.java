/*
 * Holds a number-format style of type FORMAT. Its factor, prefix, postfix and pattern are fixed at
 * construction, while the language code and the string-to-string unit table are set afterwards and
 * stay null until their setters run.
 */
package com.milaren.clientgui.reader;

import java.util.Map;

public class UnitConversionData extends StyleProto {

    /**
     * Tag parameter names; the constant names differ from their values, since CALC reads "factor"
     * and COUNTRY reads "lang".
     */
    public static final String CALC = "factor";
    public static final String PREFIX = "prefix";
    public static final String POSTFIX = "postfix";
    public static final String PATTERN = "pattern";
    public static final String COUNTRY = "lang";
    private final String calc;
    private final String postfix;
    private final String prefix;
    private final String pattern;
    private String localecountry;
    private Map<String, String> unittable;

    public UnitConversionData(final String id, final String calc,
            final String postfix, final String prefix, final String pattern) {
        super(StyleData.StyleType.FORMAT, id);
        this.calc = calc;
        this.postfix = postfix;
        this.prefix = prefix;
        this.pattern = pattern;
    }

    public String getCalc() {
        return this.calc;
    }

    public String getPostfix() {
        return this.postfix;
    }

    public String getPrefix() {
        return this.prefix;
    }

    public String getPattern() {
        return this.pattern;
    }

    public String getCountry() {
        return this.localecountry;
    }

    public void setCountry(String country) {
        this.localecountry = country;
    }

    public void setUnitTable(Map<String, String> table) {
        this.unittable = table;
    }

    public Map<String, String> getUnitTable() {
        return this.unittable;
    }
}
