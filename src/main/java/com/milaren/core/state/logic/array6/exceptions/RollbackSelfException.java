/*
 * Unchecked exception for a rollback dead end; the no-argument form supplies a default message.
 */
package com.milaren.core.state.logic.array6.exceptions;

public class RollbackSelfException extends RuntimeException
{
	public RollbackSelfException() 
	{
		super("Rollback dead-end. Cannot rollback on setting variable.");
	}

	public RollbackSelfException(String msg)
	{
		super(msg);
	}
}
