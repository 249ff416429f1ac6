/*
 * Sets a named state variable of the current component when executed. A configured source type
 * chooses the new value: a literal, another variable's current value, this action's result value,
 * or a step to the next or previous entry in the target's legal values or domain. init reads the
 * variable name from the action value and the other settings from extra data constants. isReady
 * and execute both resolve the value through interpretValue, so a value that cannot be resolved
 * makes the action not ready and makes execute do nothing.
 */
package com.milaren.clientgui.actions.item;

import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.Dataset;
import com.milaren.core.api.StateControl;
import com.milaren.core.api.StateValue;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SetVariableAction extends ItemAction
{
	private static final Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.actions.item.ActionSetVariable");
	
	
	private static final String CONSTANT_VALUE = "value";
	private static final String CONSTANT_SOURCETYPE = "sourcetype";
	private static final String CONSTANT_CYCLIC = "cyclic";
	private static final String CONSTANT_REVERSE_ORDER = "reverse";
	private static final String CONSTANT_SKIPILLEGAL = "skip";

	private static final String SOURCETYPE_VALUE =  "value";
	private static final String SOURCETYPE_VARIABLE = "variable";
	private static final String SOURCETYPE_ACTION = "action";
	private static final String SOURCETYPE_LEGALVALUES = "legalvalues";
	private static final String SOURCETYPE_DOMAIN = "domain";
	
	
	private String varname;
	private String value = null;
	/**
	 * Always holds one of the SOURCETYPE constants themselves, which is why interpretValue can
	 * compare by identity with ==.
	 */
	private String sourceType = SOURCETYPE_VALUE;
	/**
	 * Set only for the legalvalues and domain sources; it gates reading the cyclic, reverse and
	 * skip constants.
	 */
	private boolean shift=false;
	private boolean cyclic = true;
	private boolean skipillegal = true;
	private boolean reverse_order = false;

	@Override
	public void init()
	{
		varname = this.getActionValue();
		if(varname==null)
		{
			logger.error("Missing varname - should be given in the actionValue. Action disabled : {}", this);
			setReady(false);
			return;
		}

		// Without extra data the source type stays value and value stays null, so isReady later
		// reports false.
		if(getData().getExtraData()!=null)
		{
			initData(getData().getExtraData());
		}
	}

	@Override
	public boolean isReady() {
		final boolean ready = super.isReady();
		if(!ready){ return false; }

		//now validate constant value

		final String setvalue = interpretValue(value);
		if(setvalue==null) { return false; }

		return true;
	}



	@Override
	public void execute()
	{
		final StateControl sc = getStateControl();
		if(sc==null)
		{
			return;
		}

		if(value==null)
		{
			return;
		}

		// Resolved again at execution time because the variable, action and stepping sources
		// depend on current state.
		final String setvalue = interpretValue(value);
		if(setvalue!=null)
		{
			sc.setValue(setvalue);
		}
	}

	/**
	 * Resolves the value to set according to the configured source type.
	 */
	private String interpretValue(String value)
	{
		if(sourceType  == SOURCETYPE_VARIABLE)
		{
			final StateControl control = getStateControl(value);
			if(control != null) {
				return control.getValue().getID();
			}
			return null;
		}else if(sourceType==SOURCETYPE_ACTION)
		{
			return this.getResultValue();
		}else if(sourceType==SOURCETYPE_LEGALVALUES)
		{
			return getNextLegalValue(true);
		}else if(sourceType==SOURCETYPE_DOMAIN)
		{
			return getNextLegalValue(false);
		}
		return value;
	}

	/**
	 * Returns the id of the neighbouring value in the legal values or the domain,
	 * or null if the value does not change.
	 */
	private String getNextLegalValue(boolean legals) {
		//getTargetState
		final StateControl control = this.getStateControl();
		if(control == null)
		{
			return null;
		}
		final List<StateValue> legalValues = (legals)? control.getLegalValues() : control.getDomain();
		final StateValue value = control.getValue();
		//finde target
		int index = 0;
		// Linear search for the current value using StateValue.equals; the index stops at size
		// when the value is absent.
		while(index<legalValues.size() && ! value.equals(legalValues.get(index) ) )
		{
			index++;
		}
		if(index==legalValues.size())
		{
			logger.error("The value '{}' was not found among the legal values of variable '{}'",value,control);
			return null;
		}else
		{
			// Example with entries a, b, c and current c: forward moves the index to 3, which
			// wraps to 0 (a) when cyclic or clamps to 2 otherwise; in reverse from a, index -1
			// becomes 2 when cyclic or 0 otherwise.
			if(reverse_order)
			{
				index--;
			}else
			{
				index++;
			}

			if(index<0)
			{
				index = cyclic?(legalValues.size()-1): 0;
			}
			if(index>=legalValues.size())
			{
				index = cyclic?0:legalValues.size()-1 ;
			}

			final StateValue next = legalValues.get(index);
			// Reached when clamping leaves the index on the current value, or when there is a
			// single entry; null tells callers not to set anything.
			if(value.equals(next))
			{
				//nothing needs to happen.
				return  null;
			}
			return next.getID();

		}
	}

	private void initData(Dataset dataset)
	{

		// The source type is parsed first because both the value default below and the shift flag
		// depend on it; matching ignores case.
		if(dataset.existConstant(CONSTANT_SOURCETYPE))
		{
			final String tmp = dataset.getConstantValue(CONSTANT_SOURCETYPE);
			if(tmp.equalsIgnoreCase(SOURCETYPE_VARIABLE))
			{
				sourceType = SOURCETYPE_VARIABLE;
			}else if(tmp.equalsIgnoreCase(SOURCETYPE_ACTION))
			{
				sourceType = SOURCETYPE_ACTION;
			}else if(tmp.equalsIgnoreCase(SOURCETYPE_VALUE))
			{
				sourceType = SOURCETYPE_VALUE;
			}else if(tmp.equalsIgnoreCase(SOURCETYPE_LEGALVALUES))
			{
				sourceType = SOURCETYPE_LEGALVALUES;
				this.shift = true;
			}else if(tmp.equalsIgnoreCase(SOURCETYPE_DOMAIN))
			{
				sourceType = SOURCETYPE_DOMAIN;
				this.shift = true;
			}else
			{
				logger.error("Unrecognized 'sourcetype' specified : '{}'. Assuming 'value'", tmp);
			}
		}

		if(dataset.existConstant(CONSTANT_VALUE))
		{
			value = dataset.getConstantValue(CONSTANT_VALUE);
		}else if(sourceType ==SOURCETYPE_VALUE
				|| sourceType==SOURCETYPE_VARIABLE)
		{
			logger.error("no 'value' specified. Action disabled : {}", this);
			setReady(false);
		}else
		{
			value = "";
		}
		if(shift)
		{
			if(dataset.existConstant(CONSTANT_CYCLIC))
			{
				// Any text other than true, in any case, yields false.
				cyclic = "true".equalsIgnoreCase(dataset.getConstantValue(CONSTANT_CYCLIC));
			}
			if(dataset.existConstant(CONSTANT_REVERSE_ORDER))
			{
				reverse_order = "true".equalsIgnoreCase(dataset.getConstantValue(CONSTANT_REVERSE_ORDER));
			}
			if(dataset.existConstant(CONSTANT_SKIPILLEGAL))
			{
				skipillegal = "true".equalsIgnoreCase(dataset.getConstantValue(CONSTANT_SKIPILLEGAL));
			}

		}
	}

	private StateControl getStateControl()
	{
		return this.getStateControl(this.varname);
	}
	private StateControl getStateControl(String path)
	{

		// Controls are looked up in the state vector of the component from the action's context; a
		// missing component or control is logged and returns null.
		final BaseComponent component = this.getContext().getComponent();
		if(component ==null)
		{
			logger.error("no current component");
			return null;
		}

		final StateControl ctr = component.getStateVector().getControl(path);
		if(ctr == null)
		{
			logger.warn("statecontrol '{}' not found on component : {}",path,component);
		}
		return ctr;
	}

}
