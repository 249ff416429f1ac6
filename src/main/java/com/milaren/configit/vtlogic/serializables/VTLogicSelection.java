/*
 * Records the values chosen for one variable at one priority. The constructors store the id,
 * values and priority, and they derive the multi-value flag from the number of values. Equality
 * and hashing cover all four fields.
 */
package com.milaren.configit.vtlogic.serializables;

import com.milaren.configit.vtlogic.api.ISelection;

import java.util.Arrays;
import java.util.Collection;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class VTLogicSelection implements ISelection 
{
	private String VariableId;
	private int Priority;
	private Collection<String> Values;
	private boolean IsMultiValue; // true if more than one value
	
	
	/**
	 * Leaves every field at its default: null id and values, priority 0, not multi-value.
	 */
	public VTLogicSelection() {
		super();
	}
	
    
    public VTLogicSelection( String variableId, String value, int priority )
    {
    	// Wraps the single value in a one-element fixed-size list, so the flag ends up false.
    	this( variableId, Arrays.asList( new String[] { value } ), priority );
    }

    public VTLogicSelection( String variableId, Collection<String> values, int priority )
	{
		this.VariableId = variableId;
		this.Values = values;
		this.Priority = priority;
		// Computed once here: two or more values give true, one or none give false; the collection
		// is stored as passed, and later size changes to it do not update the flag.
		this.IsMultiValue = values.size() > 1;
	}
	
	@Override
	public String getVariableId() { return VariableId; }
	
	@Override
	public int getPriority() { return Priority; }
	
	@Override
	public Collection<String> getValues() { return Values; }
	
	@Override
	public boolean getIsMultiValue() { return IsMultiValue; };
	
	@Override
	public String toString() {
		// Example: id "x", priority 3 and a list of a and b print as "x(3) = [a, b]".
		return String.format( "%s(%s) = %s", VariableId, Priority, Values );
	}


	@Override
	public int hashCode() {
		return new HashCodeBuilder(5, 11)
	            .append(VariableId)
	            .append(Priority)
	            .append(Values)
	            .append(IsMultiValue)
	            .toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof VTLogicSelection))
            return false;
        if (obj == this)
            return true;

        VTLogicSelection rhs = (VTLogicSelection) obj;
        return new EqualsBuilder()
            .append(VariableId, rhs.VariableId)
            .append(Priority, rhs.Priority)
            .append(Values, rhs.Values)
            .append(IsMultiValue, rhs.IsMultiValue)
            .isEquals();
	}
	

}
