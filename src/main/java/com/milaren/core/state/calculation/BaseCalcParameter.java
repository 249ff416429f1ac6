package com.milaren.core.state.calculation;

import com.milaren.core.api.StateValue;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * A calculation parameter that holds its own value, with the domain of the state variable it
 * stands for and the legal string values a calculation may set.
 */
public class BaseCalcParameter implements CalcParameter {

	private final String id;
	private final ValueType valueType;
	private final Collection<StateValue> domain;

	private int intValue;
	private double floatValue;
	private String stringValue;
	private boolean calculated;
	private boolean changed;
	private List<String> legalStringValues;

	public BaseCalcParameter(String id, ValueType valueType, Collection<StateValue> domain) {
		this.id = id;
		this.valueType = valueType;
		this.domain = domain == null ? Collections.<StateValue> emptyList() : domain;
	}

	@Override
	public String getID() {
		return id;
	}

	@Override
	public ValueType getValueType() {
		return valueType;
	}

	@Override
	public int getIntValue() {
		return intValue;
	}

	@Override
	public double getFloatValue() {
		return floatValue;
	}

	@Override
	public String getStringValue() {
		return stringValue;
	}

	@Override
	public void setIntValue(int value) {
		changed |= !calculated || intValue != value;
		intValue = value;
		calculated = true;
	}

	@Override
	public void setFloatValue(double value) {
		changed |= !calculated || floatValue != value;
		floatValue = value;
		calculated = true;
	}

	@Override
	public void setStringValue(String value) {
		changed |= !calculated || (stringValue == null ? value != null : !stringValue.equals(value));
		stringValue = value;
		calculated = true;
	}

	/**
	 * Takes the value away: the parameter is again without a value, as before one was given.
	 */
	public void unset() {
		changed |= calculated;
		calculated = false;
		intValue = 0;
		floatValue = 0;
		stringValue = null;
	}

	@Override
	public boolean hasNotBeenCalculated() {
		return !calculated;
	}

	@Override
	public boolean isChanged() {
		return changed;
	}

	/**
	 * Marks the current value as seen, so that isChanged tells of later changes only.
	 */
	public void clearChanged() {
		changed = false;
	}

	/**
	 * The values of the state variable this parameter stands for.
	 */
	public Collection<StateValue> getDomain() {
		return domain;
	}

	public void setLegalStringValues(List<String> values) {
		legalStringValues = values;
	}

	/**
	 * The legal values a calculation set, or null when it set none.
	 */
	public List<String> getLegalStringValues() {
		return legalStringValues;
	}

	@Override
	public String toString() {
		return id;
	}
}
