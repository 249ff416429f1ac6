/*
 * Holds the variables of one state keyed by id, plus its conflicts. The getters expose the map's
 * values and the conflict list directly, and equality and hashing use both.
 */
package com.milaren.configit.vtlogic.serializables;

import com.milaren.configit.vtlogic.api.IState;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class VTLogicState implements IState<VTLogicType, VTLogicValue, VTLogicVariable> 
{
	protected Map<String, VTLogicVariable> Variables = new HashMap<>();

	@Override
	public VTLogicVariable getVariable( String variableId ) { return Variables.getOrDefault( variableId, null); }

	@Override
	public Collection<VTLogicVariable> getVariables() { return Variables.values(); }
	
	/**
	 * Defaults to an empty fixed-size list.
	 */
	protected Collection<String> Conflicts = Arrays.asList( new String[]{} );
	
	@Override
	public Collection<String> getConflicts() { return Conflicts; }
	
	@Override
	public String toString() 
	{ 
		// Prints each variable's name and assigned values on its own indented line.
		return "\n" + Variables.values().stream().map( v -> "\n\t" + v.Name + " = " + v.getAssignedValues() ).collect( Collectors.toList() ) + "\n";
 	}
	

	@Override
	public int hashCode() {
		return new HashCodeBuilder(23, 31)
	            .append( Variables )
	            .append( Conflicts )
	            .toHashCode();	
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof VTLogicState))
			return false;
		if ( obj == this )
			return true;
			
		VTLogicState rhs = (VTLogicState) obj;
	    return new EqualsBuilder()
	            .append( Variables, rhs.Variables )
	            .append( Conflicts, rhs.Conflicts )
	            .isEquals();
	}
	
	
}
