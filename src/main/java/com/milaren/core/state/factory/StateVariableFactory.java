/*
 * Turns the state set data of a model into the elements of one state vector.
 * createStateVariablesAndControls walks the state data, chooses a class for each item in create,
 * registers the result as a variable or a control and then applies its default value. Custom
 * elements are made by the handler given to setCustomHandler, so it must be set before creation
 * when the data holds custom elements. Subclasses supply the role variables.
 */
package com.milaren.core.state.factory;

import com.milaren.core.GroupHandler;
import com.milaren.core.api.StateValue;
import com.milaren.core.proto.StateData;
import com.milaren.core.proto.StateSetData;
import com.milaren.core.state.BaseControl;
import com.milaren.core.state.StateConstants;
import com.milaren.core.state.StateVar;
import com.milaren.core.state.StateVectorRules;
import com.milaren.core.state.ValueStatus;
import com.milaren.core.state.LegalFilterControl;
import com.milaren.core.state.custom.InsertControlVar;
import com.milaren.core.state.system.SystemVar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Makes the variables and controls of a state vector from the state data of the model.
 */
public abstract class StateVariableFactory {

	private static final Logger logger = LoggerFactory.getLogger(StateVariableFactory.class);

	private final StateVectorRules state;
	private GroupHandler grouphandler;
	private CustomStateVariableFactory customHandler;

	protected StateVariableFactory(StateVectorRules state) {
		this.state = state;
	}

	protected StateVectorRules getState() {
		return state;
	}

	public void setGroupHandler(GroupHandler grouphandler) {
		this.grouphandler = grouphandler;
	}

	protected GroupHandler getGroupHandler() {
		return grouphandler;
	}

	public void setCustomHandler(CustomStateVariableFactory customHandler) {
		this.customHandler = customHandler;
	}

	/**
	 * Adds a variable or control for each state data, with the default value of the data.
	 */
	public void createStateVariablesAndControls(StateSetData data) {
		// A data item that yields no element is logged and skipped, and the items after it are
		// still made.
		for (StateData each : data.getStates()) {
			BaseControl element = create(each);
			if (element == null) {
				logger.error("cannot make the state element '{}' on {}", each.getID(), state.getHolder());
				continue;
			}
			if (element instanceof StateVar)
				state.addVariable((StateVar) element);
			else
				state.addControl(element);
			String init = each.getDefaultValue();
			// The default text is resolved through the element's domain. A text outside the
			// domain, or a value that setValue refuses, only logs an error, and the element stays
			// registered without it.
			if (init != null) {
				StateValue value = element.getDomainValue(init);
				if (value == null || !element.setValue(value, ValueStatus.INIT))
					logger.error("the default value '{}' of {} is not in its domain", init, element);
			}
		}
	}

	private BaseControl create(StateData data) {
		// A custom element type or a custom var type is checked first, ahead of every control
		// type.
		if (data.getElementType() == StateConstants.ElementType.ET_CUSTOM || data.getVarType() == StateConstants.VarType.CUSTOM)
			return createCustom(data);
		if (data.getElementType() == StateConstants.ElementType.ET_CONTROL && data.getControlType() != null) {
			switch (data.getControlType()) {
				case INSERT:
					return new InsertControlVar(state, data);
				case LEGALFILTER:
					return new LegalFilterControl(state, data);
				// A VARIABLE control, like a control with no control type, falls through and is
				// made by its var type below. Any control type not listed here is treated as
				// custom.
				case VARIABLE:
					break;
				default:
					return createCustom(data);
			}
		}
		// ROLE, PARENT and SUB go to the subclass, and any other var type becomes a plain
		// StateVar.
		switch (data.getVarType()) {
			case SYSTEM:
				return new SystemVar(state, data);
			case ROLE:
			case PARENT:
			case SUB:
				return createRoleVar(data);
			default:
				return new StateVar(state, data);
		}
	}

	private BaseControl createCustom(StateData data) {
		// Without a handler the result is null, which the caller logs and skips.
		if (customHandler == null) {
			logger.error("no factory for the custom element '{}'", data.getID());
			return null;
		}
		return customHandler.create(data);
	}

	/**
	 * @return the role variable of the data, or null where the holder has no roles
	 */
	protected abstract StateVar createRoleVar(StateData data);
}
