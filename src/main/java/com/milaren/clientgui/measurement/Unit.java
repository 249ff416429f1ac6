/*
 * Converts lengths between meters and a display unit, and turns numbers into display text and
 * back. Each constant holds how many of its units make one meter, so fromMeter multiplies and
 * toMeter divides: 0.5 m becomes 500 mm, and 25.4 mm becomes 0.0254 m. The format method uses one
 * shared formatter and appends the abbreviation.
 */
package com.milaren.clientgui.measurement;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.NumberFormatter;

public enum Unit {
    METER(1, "m"),
    MILLIMETER(1000, "mm"),
    INCH(1/0.0254, "in.");

    private final double factor;
    private final String abbrev;

    /**
     * The pattern has no grouping and allows at most three fraction digits, so 1234.56789 becomes
     * "1234.568".
     */
    private final static NumberFormatter FORMATTER = new NumberFormatter(new DecimalFormat("###0.###", new DecimalFormatSymbols(new Locale("us", "EN"))));

    Unit(double factor, String abbrev) {
        this.factor = factor;
        this.abbrev = abbrev;
    }

    public String getAbbreviation() {
        return abbrev;
    }

    /**
     * Converts a value given in meter to this unit.
     * @return double converted value.
     */
    public Double fromMeter(String valueText) {
        final Double value = Double.valueOf(valueText);
        return fromMeter(value);
    }

    public Double fromMeter(Double value) {
        return value * factor;
    }

    /**
     * Converts a value given in this unit to meter.
     * @return double converted value.
     */
    public Double toMeter(String valueText) {
        // Throws NumberFormatException for text that is not a number; offsetEdited in the editor
        // catches this.
        final Double value = Double.valueOf(valueText);
        return toMeter(value);
    }

    public Double toMeter(Double value) {
        return value / factor;
    }

    public String format(Number n) throws ParseException {
        return FORMATTER.valueToString(n) + " " + getAbbreviation();
    }

    public Double unformat(String s) {
        Pattern p = Pattern.compile("[-+]?[0-9]*\\.?[0-9]+([eE][-+]?[0-9]+)?");
        Matcher m = p.matcher(s);

        // Parses the first number found in the text, so "12.5 mm" gives 12.5. Text with no number
        // returns this value.
        Double result = -999999999.0;
        try {
            if (m.find())
                result = Double.parseDouble(m.group());
        } catch (Exception ignore) {

        }

        return result;
    }

    public static NumberFormatter getFormatter() {
        return FORMATTER;
    }
}
