package com.milaren.util;

import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.Dataset;
import com.milaren.core.api.StateControl;
import com.milaren.core.api.StateValue;
import com.milaren.core.proto.Table;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fills a pattern from the state of a component: "[$id]" becomes the value of the state variable
 * that the exp var id names (its value id, or its name), mapped through the exp var's table when
 * it has one. A "[$varid]" without an exp var takes the value id of the variable varid itself.
 */
public class StatePatternHelper
{
	private static final Logger logger = LoggerFactory.getLogger(StatePatternHelper.class);

	/**
	 * The dataset constant that holds the pattern when none is given directly.
	 */
	private static final String CONSTANT_PATTERN = "pattern";

	private final String pattern;
	private final Set<ExpVar> expVars;

	/**
	 * @param pattern the pattern; when empty, the dataset's constant "pattern" is used
	 */
	public StatePatternHelper(String pattern, Dataset extraData)
	{
		if ((pattern == null || pattern.isEmpty()) && extraData != null
				&& extraData.existConstant(CONSTANT_PATTERN))
			pattern = extraData.getConstantValue(CONSTANT_PATTERN);
		this.pattern = pattern;
		this.expVars = Collections.emptySet();
	}

	public StatePatternHelper(String pattern, Set<ExpVar> expVars)
	{
		this.pattern = pattern;
		this.expVars = expVars == null ? Collections.<ExpVar>emptySet() : expVars;
	}

	public boolean isValid()
	{
		return pattern != null && !pattern.isEmpty();
	}

	public String resolvePattern(BaseComponent context)
	{
		Map<String, String> values = new HashMap<String, String>();
		for (ExpVar var : expVars) {
			String value = var.valueOf(context);
			if (value != null)
				values.put(var.id, value);
		}
		String resolved = new PatternResolver(values).resolve(pattern);
		if (context == null || context.getStateVector() == null || !resolved.contains("[$"))
			return resolved;

		// The variables left are read straight from the component.
		Map<String, String> direct = new HashMap<String, String>();
		int pos = resolved.indexOf("[$");
		while (pos >= 0) {
			int end = resolved.indexOf(']', pos);
			if (end < 0)
				break;
			String varid = resolved.substring(pos + 2, end);
			StateControl control = context.getStateVector().getControl(varid);
			if (control != null && control.getValue() != null)
				direct.put(varid, control.getValue().getID());
			else
				logger.error("MODELERROR - variable '{}' of pattern '{}' not found on {}", varid, pattern, context);
			pos = resolved.indexOf("[$", end);
		}
		return new PatternResolver(direct).resolve(resolved);
	}

	/**
	 * One variable of a pattern: its id in the pattern, the state variable it reads, whether the
	 * value id (else the value name) is used, and an optional table the value is mapped through.
	 * Two exp vars are equal when their ids are.
	 */
	public static class ExpVar
	{
		private final String id;
		private final String varid;
		private final boolean valueFromId;
		private Table valueMappingTable;

		public ExpVar(String id, String varid, boolean valueFromId)
		{
			this.id = id;
			this.varid = varid;
			this.valueFromId = valueFromId;
		}

		public void setValueMappingTable(Table table)
		{
			this.valueMappingTable = table;
		}

		String valueOf(BaseComponent context)
		{
			if (context == null || context.getStateVector() == null)
				return null;
			StateControl control = context.getStateVector().getControl(varid);
			if (control == null || control.getValue() == null) {
				logger.error("MODELERROR - variable '{}' of exp var '{}' not found on {}", varid, id, context);
				return null;
			}
			StateValue sv = control.getValue();
			String value = valueFromId ? sv.getID() : sv.getName();
			if (valueMappingTable != null && value != null)
				value = valueMappingTable.lookup(value);
			return value;
		}

		@Override
		public boolean equals(Object o)
		{
			return o instanceof ExpVar && ((ExpVar) o).id.equals(id);
		}

		@Override
		public int hashCode()
		{
			return id.hashCode();
		}

		@Override
		public String toString()
		{
			return "ExpVar[" + id + "=" + varid + "]";
		}
	}
}
