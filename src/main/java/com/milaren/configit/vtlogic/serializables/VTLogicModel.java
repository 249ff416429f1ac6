/*
 * Holds a logic model result: flags, conflicts, selections and one state per priority. getState
 * looks a priority up directly and, when it is absent, falls back to the nearest stored priority
 * at or above it. getObservedVariables uses that lookup with the lowest possible priority to reach
 * the lowest stored state. Equality and hashing cover every field.
 */
package com.milaren.configit.vtlogic.serializables;

import com.milaren.configit.vtlogic.api.IModel;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class VTLogicModel implements IModel<VTLogicType, VTLogicValue, VTLogicVariable> 
{
	protected boolean IsSAP = false;
	@Override
	public boolean isSAP() { return IsSAP; }

	protected boolean Accepted = true;
	@Override
	public boolean getAccepted() { return Accepted; }

	/**
	 * Keyed by priority; getState and getObservedVariables both read from it.
	 */
	protected Map<Integer, VTLogicState> States = new HashMap<>();
	@Override
	public VTLogicState getState( final int priority ) { return States.containsKey(priority) ? States.get(priority) : findNearestState(priority); }
	/**
	 * Walks keys from highest to lowest and stops at the first one below the request, so it keeps
	 * the smallest priority at or above it. Example: keys 10, 5, 1 and request 3 visit 10, then 5,
	 * then stop at 1, returning the state for 5. If no key is at or above the request, nearest
	 * stays Integer.MIN_VALUE and that key is looked up.
	 */
	protected VTLogicState findNearestState( final int priority ) {
		int nearest = Integer.MIN_VALUE;
		for ( int p : States.keySet().stream().sorted( (p1,p2) -> Integer.compare( p2, p1 ) ).collect( Collectors.toList() ) ) 
		{
			if ( p < priority )
				break;
			else
				nearest = p;
		}
		return States.get( nearest );
	}
	
	/**
	 * Defaults to an empty fixed-size list.
	 */
	protected Collection<String> Conflicts = Arrays.asList( new String[]{} );
	protected Collection<VTLogicSelection> Selections;

	@Override
	public Collection<String> getConflicts() { return Conflicts; }
	
	@Override
	public Map<Integer, VTLogicState> getStates() { return States; }
	
	@Override
	public Collection<VTLogicVariable> getObservedVariables() 
	{ 
		// Integer.MIN_VALUE is at or below every key, so this reaches the lowest stored priority;
		// with no states it yields an empty list.
		final VTLogicState state = getState( Integer.MIN_VALUE );
		return state != null ? state.getVariables() : Arrays.asList( new VTLogicVariable[]{} );
	}
	
	@Override
	public Collection<VTLogicSelection> getSelections() { return Selections; }


	@Override
	public String toString() 
	{ 
		// Selections must be non-null here, since it has no default value.
		return "Selections:\n" + Selections.stream().map( s -> "\n\t" + s.toString() ).collect( Collectors.toList() ) +
				"\nStates:\n" + States.entrySet().stream().map( s -> "\n" + s.getKey() + " : " + s.getValue().toString() ).collect( Collectors.toList() );
	}


	@Override
	public int hashCode() {
		return new HashCodeBuilder(29, 5)
	            .append( IsSAP )
	            .append( Accepted )
	            .append( States )
	            .append( Conflicts )
	            .append( Selections )
	            .toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof VTLogicModel))
            return false;
        if (obj == this)
            return true;

        VTLogicModel rhs = (VTLogicModel) obj;
        return new EqualsBuilder()
            .append(IsSAP, rhs.IsSAP)
            .append(Accepted, rhs.Accepted)
            .append(States, rhs.States)
            .append(Conflicts, rhs.Conflicts)
            .append(Selections, rhs.Selections)
            .isEquals();
	}

}
