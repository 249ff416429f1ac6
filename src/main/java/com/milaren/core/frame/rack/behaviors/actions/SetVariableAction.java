package com.milaren.core.frame.rack.behaviors.actions;

import com.milaren.core.ComponentState;
import com.milaren.core.api.StateValue;
import com.milaren.core.state.StateVar;
import com.milaren.core.state.value.StateValueUtils;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Changes the value of a specified var.
 */
public class SetVariableAction extends AbstractAction {
	private static final Logger logger = LoggerFactory.getLogger(SetVariableAction.class);

	/**
	 * True selects the fixed value id; false selects a domain boundary. The constructor used sets
	 * which of value or boundary is filled.
	 */
	private final boolean isSpecificValue;
	private final String varId;
	private String value;
	private DomainBoundary boundary;
	private boolean illegalValues = false;
	private boolean setAsInit = false;

	/**
	 * This constructor specifies that a domain limit is used to select a value.
	 *
	 * @param var specifies variable ID.
	 * @param bound specifies boundary.
	 * @param acceptIllegalValues if true, the boundary is taken from the entire domain.
	 */
	public SetVariableAction(String var, DomainBoundary bound, boolean acceptIllegalValues) {
		isSpecificValue = false;
		this.varId = var;
		this.boundary = bound;
		this.illegalValues = acceptIllegalValues;
	}

	/**
	 * This constructor specifies that a domain limit is used to select a value.
	 * Value is selected from the <i>legal</i> values (not entire domain).
	 *
	 * @param var
	 */
	public SetVariableAction(String var, DomainBoundary bound) {
		this(var, bound, false);
	}

	/**
	 * This constructor will set the specified value on the variable.
	 *
	 * @param value specifies ID of the value to use.
	 */
	public SetVariableAction(String var, String value) {
		isSpecificValue = true;
		this.varId = var;
		this.value = value;
	}

	/**
	 * @param setAsInit
	 */
	public void setValueAsInit(boolean setAsInit) {
		this.setAsInit = setAsInit;
	}

	@Override
	public void execute(ComponentState comp) {
		// A missing variable or a null component is logged and nothing changes.
		if (getVar(comp) == null) {
			logger.error("Could not find variable '{}' on component '{}'", varId, comp);
		}else {
			StateValue val = findValue(comp);
			// No suitable value means the variable keeps its current value.
			if (val == null) {
				return;
			}

			setVar(comp, val);
		}
	}

	/**
	 * Sets the value of the var.
	 *
	 * @param comp
	 * @param val
	 */
	private void setVar(ComponentState comp,  StateValue val) {
		StateVar var = getVar(comp);

		// Decides whether the value is set as the initial value or as an ordinary value.
		if (setAsInit) {
			var.setValueAsInit(val);
		} else {
			var.setValue(val);
		}
	}

	private StateValue findValue(ComponentState comp) {
		StateVar var = getVar(comp);

		if (isSpecificValue) {
			// May return null if the id is not in the domain, in which case execute does nothing.
			return var.getDomainValue(value);
		} else {
			List<StateValue> values;

			// With illegalValues the whole domain is searched, otherwise only the currently legal
			// values.
			if (illegalValues) {
				values = var.getDomain();
			} else {
				values = var.getLegalValues();
			}

			// Check
			if (values.isEmpty()) {
				logger.error("There was no value to set for variable '{}' on component '{}'", varId, comp);
				return null;
			}

			// Find value
			values = StateValueUtils.sort(values, boundary == DomainBoundary.MIN ? true : false);
			StateValue val = values.get(0);
			logger.debug("Selected '{}' from {} due to: bound=" + boundary + ", illegalValues=" + illegalValues, val.getID(), values);
			return val;
		}
	}

	private StateVar getVar(ComponentState comp) {
		if (comp == null) {
			return null;
		}else {
			return comp.getStateVector().getVar(varId);
		}
	}

	@Override
	public String toString() {
		String valueLog = isSpecificValue ? value : boundary + " " + (illegalValues ? "domain" : "legal");
		return "ElementVarAction [isSpecificValue=" + isSpecificValue + ", varId=" + varId + ", value=" + valueLog + ", setAsInit=" + setAsInit + "]";
	}


	public enum DomainBoundary {
		/**
		 * Maximum boundary value.
		 */
		MAX,
		/**
		 * Minimum boundary value.
		 */
		MIN
	}
}
