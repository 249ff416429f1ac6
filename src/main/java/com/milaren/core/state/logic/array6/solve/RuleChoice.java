/*
 * Immutable answer from the selection dialog: an action plus, for ACCEPT, the variable name and
 * chosen value.
 */
package com.milaren.core.state.logic.array6.solve;

public class RuleChoice
{
	public static enum RuleChoiseAction
	{
		ACCEPT, SKIP, CANCEL
	}

	public final String name;
	public final String value;
	public final RuleChoiseAction action;

	/**
	 * The only public constructor, so ACCEPT is the only action with a name and value; skip and
	 * cancel leave both null.
	 */
	public RuleChoice(String name, String value)
	{
		this(name, value, RuleChoiseAction.ACCEPT);
	}

	private RuleChoice(RuleChoiseAction action)
	{
		this(null, null, action);
	}

	private RuleChoice(String name, String value, RuleChoiseAction action)
	{
		this.name = name;
		this.value = value;
		this.action = action;
	}

	public static RuleChoice skip()
	{
		return new RuleChoice(RuleChoiseAction.SKIP);
	}

	public static RuleChoice cancel()
	{
		return new RuleChoice(RuleChoiseAction.CANCEL);
	}
}
