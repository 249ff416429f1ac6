/*
 * Unit converter that converts nothing: each method returns its argument unchanged, for strings
 * and for state values, null included.
 */
package com.milaren.clientgui.items.util.unit;

import com.milaren.core.api.StateValue;

public class IdentityConverter implements UnitConverter {

    @Override
    public String applyUnitConversion(String s) {
        return s;
    }

    @Override
    public StateValue applyUnitConversion(StateValue sv) {
        return sv;
    }

    @Override
    public String removeUnitConversion(String s) {
        return s;
    }

    @Override
    public StateValue removeUnitConversion(StateValue sv) {
        return sv;
    }
    
}
