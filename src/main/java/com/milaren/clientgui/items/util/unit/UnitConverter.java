/*
 * Two-way conversion between stored and displayed values, for plain strings and for state values.
 */
package com.milaren.clientgui.items.util.unit;

import com.milaren.core.api.StateValue;

public interface UnitConverter {
	String applyUnitConversion(String s);

	String removeUnitConversion(String s);

    StateValue applyUnitConversion(StateValue sv);

    StateValue removeUnitConversion(StateValue sv);
}
