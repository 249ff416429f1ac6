package com.milaren.util;

/**
 * Something that can be picked from a list by its id, and shown by its name and description.
 */
public interface Selectable
{
	String getID();

	/**
	 * @return the name to show; the id unless the selectable has a name of its own
	 */
	default String getName()
	{
		return getID();
	}

	/**
	 * @return the description to show; the name unless the selectable has one of its own
	 */
	default String getDescription()
	{
		return getName();
	}
}
