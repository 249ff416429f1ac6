package com.milaren.core.state.calculation;

/**
 * One value a calculation reads and writes, typed by its ValueType.
 */
public interface CalcParameter {

	public static enum ValueType {
		INTEGER, FLOAT, STRING, BOOLEAN
	}

	String getID();

	ValueType getValueType();

	int getIntValue();

	double getFloatValue();

	String getStringValue();

	void setIntValue(int value);

	void setFloatValue(double value);

	void setStringValue(String value);

	/**
	 * True while no value has been given to the parameter.
	 */
	boolean hasNotBeenCalculated();

	/**
	 * True when the value changed since the calculation ran last.
	 */
	boolean isChanged();
}
