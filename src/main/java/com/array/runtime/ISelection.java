/*
 * One selection on a variable: its index and variable, priority, chosen value and matching state.
 */
package com.array.runtime;

public interface ISelection
{
	public abstract int getPriority ();
	
	public abstract int getVariableIndex ();                  
	
	public abstract IVariable getVariable ();
	
	public abstract IValue getValue ();
	
	public abstract IState getState ();
}
