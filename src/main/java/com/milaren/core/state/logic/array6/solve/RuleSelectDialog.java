/*
 * Contract for asking which value to pick, and closing the prompt.
 */
package com.milaren.core.state.logic.array6.solve;

public interface RuleSelectDialog
{
	public RuleChoice getChoice(RuleSelection selection);

	public void close();
}
