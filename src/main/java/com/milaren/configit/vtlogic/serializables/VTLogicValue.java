/*
 * Describes one value of a logic variable: its type, its name, interval and any-value flags, and a
 * state string. toString gives only the name, while equality and hashing use all five fields.
 */
package com.milaren.configit.vtlogic.serializables;

import com.milaren.configit.vtlogic.api.IValue;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class VTLogicValue implements IValue<VTLogicType> {

	private VTLogicType Type;
	private String Name;
	private boolean IsInterval;
	private boolean IsAnyValue;
	private String State;

	
	/**
	 * Leaves all fields at their defaults: null type, name and state, and both flags false.
	 */
	public VTLogicValue() {}
	
	public VTLogicValue( String name, VTLogicType type, boolean isInterval, boolean isAnyValue, String state) {
		this.Type = type;
		this.Name = name;
		this.IsInterval = isInterval;
		this.IsAnyValue = isAnyValue;
		this.State = state;
	}

	@Override
	public VTLogicType getType() { return Type; }
	
	@Override
	public String getName() { return Name; }
	
	@Override
	public boolean isInterval() { return IsInterval; }
	
	@Override
	public boolean isAnyValue() { return IsAnyValue; }
	
	@Override
	public String getState() { return State; }

	
	@Override
	public String toString() { return  Name; }
	
	
    @Override
	public int hashCode() {
		return new HashCodeBuilder(17, 31).
			append(Type).
			append(Name).
			append(State).
			append(IsInterval).
			append(IsAnyValue).
			toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		
		if (!(obj instanceof VTLogicValue))
            return false;
        if (obj == this)
            return true;

        VTLogicValue rhs = (VTLogicValue) obj;
        return new EqualsBuilder()
        		.append(Type, rhs.Type)
        		.append(Name, rhs.Name)
        		.append(State, rhs.State)
        		.append(IsInterval, rhs.IsInterval)
        		.append(IsAnyValue, rhs.IsAnyValue)
        		.isEquals();
	}
	
	
}
