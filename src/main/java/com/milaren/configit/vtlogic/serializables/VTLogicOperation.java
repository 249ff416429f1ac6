/*
 * Describes a change to one logic variable: either a SET carrying a selection and its priority, or
 * an UNSET carrying only the variable id. The factory methods fill the fields from their input,
 * and equality and hashing use only the variable id.
 */
package com.milaren.configit.vtlogic.serializables;

import com.milaren.configit.vtlogic.api.IOperation;
import com.milaren.configit.vtlogic.api.ISelection;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class VTLogicOperation implements IOperation
{
	protected final String VariableId;
	protected final OperationType Type;
	protected final int Priority;
	protected ISelection Selection; // optional
	
	protected VTLogicOperation( final String variableId, final OperationType type, final int priority, final ISelection selection ) 
	{
		VariableId = variableId;
		Type = type;
		Priority = priority;
		Selection = selection;
	}
	
	public static VTLogicOperation createSetOperation( ISelection selection ) {
		// Variable id and priority are copied from the selection when the operation is created.
		return new VTLogicOperation( selection.getVariableId(), OperationType.SET, selection.getPriority(), selection );
	}
	
	public static VTLogicOperation createUnsetOperation( String variableId ) {
		// UNSET has no selection and takes the largest int as its priority.
		return new VTLogicOperation( variableId, OperationType.UNSET, Integer.MAX_VALUE, null );
	}

	@Override
	public String getVariableId() { return VariableId; }
	

	@Override
	public OperationType getType() { return Type; }
	

	@Override
	public int getPriority() { return Priority; }
	

	@Override
	public ISelection getSelection() { return this.Selection; }
	

	@Override
	public String toString()
	{
		// An UNSET prints its variable id; any other type prints its selection, which must then be
		// non-null.
		return Type.toString() + ": " +  ( Type == OperationType.UNSET ? VariableId : Selection.toString() );
	}


	// identity is the variable id only
	@Override
	public int hashCode()
	{
		// Because only the id counts, a SET and an UNSET on the same variable are equal, so a hash
		// set keeps at most one operation per variable.
		return new HashCodeBuilder(5, 11)
            .append(VariableId)
            .toHashCode();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof VTLogicOperation))
            return false;
        if (obj == this)
            return true;

        VTLogicOperation rhs = (VTLogicOperation) obj;
        return new EqualsBuilder()
            .append(VariableId, rhs.VariableId)
            .isEquals();
	}
}
