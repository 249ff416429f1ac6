package com.milaren.visual;

/**
 * A grouping node showing at most one of its children.
 */
public interface SwitchNode extends GroupingNode {

	/**
	 * Shows the child with the given number; -1 shows none.
	 */
	void switchOn(int number);
}
