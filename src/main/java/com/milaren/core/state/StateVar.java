package com.milaren.core.state;

import com.milaren.core.api.StateValue;
import com.milaren.core.frame.FrameConstraint;
import com.milaren.core.proto.StateData;

import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A state variable of a state vector. Besides its rule constraints, a frame controller may narrow its legal
 * values (a frame constraint) and a rack behaviour may fix it to one value (a constant constraint).
 */
public class StateVar extends BaseVar {

	private static final Logger logger = LoggerFactory.getLogger(StateVar.class);

	private FrameConstraint<?> frameConstraint;
	private String constantValue;

	public StateVar(StateVector state, StateData data) {
		super(state, data);
	}

	public void addListener(StateListener l) {
		addStateListener(l);
	}

	public void removeListener(StateListener l) {
		removeStateListener(l);
	}

	/**
	 * Sets the value as the initial value of the variable (not as a choice of the user).
	 */
	public boolean setValueAsInit(StateValue value) {
		return setValue(value, ValueStatus.INIT);
	}

	public void setFrameConstraint(FrameConstraint<?> constraint) {
		this.frameConstraint = constraint;
	}

	public void removeFrameConstraint() {
		this.frameConstraint = null;
	}

	/**
	 * Fixes the legal values to the given value; null lifts it. A value not legal now is set to it.
	 */
	public void setConstantConstraint(String value) {
		constantValue = value;
		if (value != null && !value.equals(getValue().getID())) {
			StateValue v = getDomainValue(value);
			if (v == null) {
				logger.error("constant value '{}' is not in the domain of {}", value, this);
				return;
			}
			setValue(v, ValueStatus.SYSTEM);
		}
	}

	@Override
	protected void filterLegalValues(StateValueSet legals) {
		super.filterLegalValues(legals);
		if (constantValue != null) {
			StateValue v = getDomainValue(constantValue);
			legals.intersection(v == null ? Collections.<StateValue>emptyList() : Collections.singletonList(v));
		}
		if (frameConstraint != null)
			frameConstraint.filterLegalValues(legals);
	}

	/**
	 * @return true for a variable that only stands in for another and is not saved
	 */
	public boolean isDummyVariable() {
		return getData().isDummy();
	}

	public boolean hasDiscreteDomain() {
		return getDomainObject().isDiscrete();
	}
}
