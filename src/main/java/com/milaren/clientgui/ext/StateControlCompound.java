package com.milaren.clientgui.ext;

import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.StateControl;
import com.milaren.core.api.StateValue;
import com.milaren.core.constants.ControlType;
import com.milaren.core.state.StateConstants;
import com.milaren.core.state.StateListener;
import com.milaren.core.state.ValueStatus;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One state control standing for the controls of the same variable on several selected
 * components (multi selection). A value set on it is set on every control; it shows a value only
 * where all controls hold the same one, and offers the values legal on all of them.
 */
public class StateControlCompound implements StateControl {

	private static final Logger logger = LoggerFactory.getLogger(StateControlCompound.class);

	private final List<StateControl> controls = new ArrayList<StateControl>();

	/**
	 * The component picked again once a value was set, so the GUI shows the new state.
	 */
	private BaseComponent finishedComponentPick = null;

	public void setFinishedComponentPick(BaseComponent component) {
		this.finishedComponentPick = component;
	}

	public void add(StateControl control) {
		controls.add(control);
	}

	public boolean isEmpty() {
		return controls.isEmpty();
	}

	private StateControl first() {
		return controls.get(0);
	}

	@Override
	public String getID() {
		return first().getID();
	}

	/**
	 * @return the value all controls hold, or {@link StateValue#NONE} where they differ
	 */
	@Override
	public StateValue getValue() {
		StateValue value = first().getValue();
		for (StateControl control : controls) {
			if (value == null ? control.getValue() != null : !value.equals(control.getValue())) {
				return StateValue.NONE;
			}
		}
		return value;
	}

	/**
	 * @return the values legal on every control, in the order of the first one
	 */
	@Override
	public List<StateValue> getLegalValues() {
		List<StateValue> legal = new ArrayList<StateValue>(first().getLegalValues());
		for (StateControl control : controls) {
			legal.retainAll(control.getLegalValues());
		}
		return legal;
	}

	@Override
	public List<StateValue> getDomain() {
		return first().getDomain();
	}

	@Override
	public boolean setValue(StateValue v) {
		boolean ok = true;
		for (StateControl control : controls) {
			ok &= control.setValue(v);
		}
		finishPick();
		return ok;
	}

	@Override
	public boolean setValue(String valueAsString) {
		boolean ok = true;
		for (StateControl control : controls) {
			ok &= control.setValue(valueAsString);
		}
		finishPick();
		return ok;
	}

	@Override
	public void unsetValue() {
		for (StateControl control : controls) {
			control.unsetValue();
		}
		finishPick();
	}

	private void finishPick() {
		if (finishedComponentPick == null || finishedComponentPick.getWorld() == null) {
			return;
		}
		logger.trace("picking {} after a multi selection change", finishedComponentPick);
		finishedComponentPick.getWorld().componentPicked(finishedComponentPick, true);
	}

	@Override
	public ControlType getControlType() {
		return first().getControlType();
	}

	@Override
	public StateConstants.ValueType getValueType() {
		return first().getValueType();
	}

	/**
	 * @return the status all controls have, or UNSET where they differ
	 */
	@Override
	public ValueStatus getValueStatus() {
		ValueStatus status = first().getValueStatus();
		for (StateControl control : controls) {
			if (control.getValueStatus() != status) {
				return ValueStatus.UNSET;
			}
		}
		return status;
	}

	@Override
	public boolean isIllegal() {
		for (StateControl control : controls) {
			if (control.isIllegal()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isInvalid() {
		for (StateControl control : controls) {
			if (control.isInvalid()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isActive() {
		for (StateControl control : controls) {
			if (!control.isActive()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isInDomain(String valueAsString) {
		for (StateControl control : controls) {
			if (!control.isInDomain(valueAsString)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isLegalValue(String valueAsString) {
		for (StateControl control : controls) {
			if (!control.isLegalValue(valueAsString)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isNone() {
		return getValue() == StateValue.NONE;
	}

	@Override
	public void addStateListener(StateListener l) {
		for (StateControl control : controls) {
			control.addStateListener(l);
		}
	}

	@Override
	public void removeStateListener(StateListener l) {
		for (StateControl control : controls) {
			control.removeStateListener(l);
		}
	}
}
