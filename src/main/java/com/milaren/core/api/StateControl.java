/*
 * Declares the value operations that Role extends: reading the current value with its legal values
 * and domain, setting it from a StateValue or a string with a boolean result, unsetting it,
 * testing a string against the legal values or domain, querying status flags and control type, and
 * attaching or detaching StateListeners.
 */
package com.milaren.core.api;

import com.milaren.core.constants.ControlType;
import com.milaren.core.state.StateConstants;
import com.milaren.core.state.StateListener;
import com.milaren.core.state.ValueStatus;
import com.milaren.util.Selectable;

import java.util.List;

public interface StateControl extends Selectable {

	public StateValue getValue();

	public List<StateValue> getLegalValues();

	public List<StateValue> getDomain();

	public boolean setValue(StateValue v);

	public boolean setValue(String valueAsString);

	public void unsetValue();

	public ControlType getControlType();

	public StateConstants.ValueType getValueType();

	public ValueStatus getValueStatus();

	public boolean isIllegal();

	public boolean isInvalid();

	public boolean isActive();

	public boolean isInDomain(String valueAsString);

	public boolean isLegalValue(String valueAsString);

	public boolean isNone();

	public void addStateListener(StateListener l);

	public void removeStateListener(StateListener l);

}
