package com.milaren.core.state;

import com.milaren.core.api.StateValue;
import com.milaren.core.proto.StateData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A control of one other control (its controllee, named by the constant "controllee" of the supdata): it shows the value and legal
 * values of the controllee and sets its values on it.
 */
public abstract class SingleControl extends BaseControl {

	private static final Logger logger = LoggerFactory.getLogger(SingleControl.class);

	/**
	 * Constant of the supdata naming the controlled control.
	 */
	private static final String CONSTANT_CONTROLLEE = "controllee";

	private BaseControl controllee;

	protected SingleControl(StateVector state, StateData data) {
		super(state, data);
	}

	public void setControllee(BaseControl controllee) {
		this.controllee = controllee;
	}

	/**
	 * @return the controlled control; found by the id in the state data when not set
	 */
	public BaseControl getControllee() {
		if (controllee == null && getState() != null) {
			String id = getData().hasSupData() && getData().getSupData().existConstant(CONSTANT_CONTROLLEE) ?
					getData().getSupData().getConstantValue(CONSTANT_CONTROLLEE) : null;
			if (id != null)
				controllee = (BaseControl) getState().getControlNonPublic(id);
			if (controllee == null)
				logger.error("the control {} has no controllee '{}'", this, id);
		}
		return controllee;
	}

	@Override
	public StateValueSet getLegalValueObject() {
		BaseControl target = getControllee();
		return target == null ? super.getLegalValueObject() : target.getLegalValueObject();
	}

	@Override
	public StateValue getValue() {
		BaseControl target = getControllee();
		return target == null ? super.getValue() : target.getValue();
	}

	@Override
	public boolean setValue(StateValue v) {
		BaseControl target = getControllee();
		return target != null && target.setValue(v);
	}
}
