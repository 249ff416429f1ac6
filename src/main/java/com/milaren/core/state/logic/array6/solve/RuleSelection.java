package com.milaren.core.state.logic.array6.solve;

import java.util.List;

/**
 * A variable the rules must take back to solve a conflict, with the values it may take instead.
 */
public class RuleSelection
{
	private final String name;
	private final List<String> values;

	public RuleSelection(String name, List<String> values)
	{
		this.name = name;
		this.values = values;
	}

	public String getName()
	{
		return name;
	}

	public List<String> getValues()
	{
		return values;
	}
}
