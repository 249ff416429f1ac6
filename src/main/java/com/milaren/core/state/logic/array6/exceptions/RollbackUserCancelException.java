/*
 * Unchecked exception thrown by ArrayUserSolver when the user's choice is CANCEL, with a default
 * message when none is given.
 */
package com.milaren.core.state.logic.array6.exceptions;

public class RollbackUserCancelException extends RuntimeException
{
	public RollbackUserCancelException()
	{
		super("User cancelled rollback");
	}
	
	public RollbackUserCancelException(String msg)
	{
		super(msg);
	}
}
