package com.milaren.util;

/**
 * Something that can be picked from a list by its id.
 */
public interface Selectable
{
	String getID();
}
