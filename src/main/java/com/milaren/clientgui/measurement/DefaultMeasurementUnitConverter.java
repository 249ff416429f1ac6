/*
 * Converts measurement lengths between meter values and display text in a selectable Unit, which
 * starts as METER. applyUnitConversion reads its input as meters, converts it into the current
 * unit and formats it. removeUnitConversion does the reverse: it parses display text in the
 * current unit and returns the meter value as a Double string.
 */
package com.milaren.clientgui.measurement;

import com.milaren.clientgui.items.util.unit.UnitConverter;
import com.milaren.core.api.StateValue;

import java.text.ParseException;

public class DefaultMeasurementUnitConverter implements UnitConverter {
    /**
     * The unit that both string conversions read on every call, so a setUnit change takes effect
     * on the next conversion.
     */
    private Unit unit = Unit.METER;

    public DefaultMeasurementUnitConverter() {
    }

    public void setUnit(Unit unit) {
        this.unit = unit;
    }

    public Unit getUnit() {
        return unit;
    }

    @Override
    public String applyUnitConversion(String text) {
        // Converts the meter text into the current unit; if formatting then throws ParseException,
        // the plain toString of the converted number is returned, so the caller still gets text.
        Double val = unit.fromMeter(text);
        try {
            return unit.format(val);
        } catch (ParseException e) {
            e.printStackTrace();
            return val.toString();
        }
    }

    @Override
    public String removeUnitConversion(String text) {
        // Parsing happens in the current unit, so this must use the same unit that produced the
        // text for the round trip to return the original meters.
        Double unformatted = unit.unformat(text);
        return unit.toMeter(unformatted).toString();
    }

    @Override
    public StateValue applyUnitConversion(StateValue value) throws RuntimeException {
        throw new RuntimeException("METHOD NOT IMPLEMENTED");
    }

    @Override
    public StateValue removeUnitConversion(StateValue value) throws RuntimeException {
        throw new RuntimeException("METHOD NOT IMPLEMENTED");
    }
}
