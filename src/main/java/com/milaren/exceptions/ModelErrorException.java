package com.milaren.exceptions;

/**
 * Thrown when the model asks for something the program cannot build (an unknown dialog type...).
 */
public class ModelErrorException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public ModelErrorException(String message)
	{
		super(message);
	}
}
