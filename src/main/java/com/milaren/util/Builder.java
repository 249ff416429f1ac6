package com.milaren.util;

/**
 * Builds one object of the model from what it has read.
 */
public interface Builder<T>
{
	T build();
}
