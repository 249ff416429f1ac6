/*
 * Holds one logic variable's name, type, domain, legal values and assigned values as plain fields
 * read through the IVariable getters, with value-based equality over all five fields. A single
 * shared placeholder instance stands in where no real variable is available.
 */
package com.milaren.configit.vtlogic.serializables;

import com.milaren.configit.vtlogic.api.IVariable;

import java.util.Arrays;
import java.util.Collection;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class VTLogicVariable implements IVariable<VTLogicType, VTLogicValue> {

	/**
	 * Built once at class load and returned by getDummy to every caller, so any change to its
	 * fields would be seen everywhere.
	 */
	private static final VTLogicVariable dummyVariable = createDummyVariable();

	/**
	 * Empty fixed-size lists rather than null let callers stream over the dummy's collections
	 * without null checks.
	 */
	private static VTLogicVariable createDummyVariable() {
		VTLogicVariable dummy = new VTLogicVariable();
		dummy.Name = "Unknown";
		dummy.Type = VTLogicType.Unknown;
		dummy.Domain = Arrays.asList(new VTLogicValue[]{});
		dummy.AssignedValues = Arrays.asList(new VTLogicValue[]{});
		dummy.LegalValues = Arrays.asList(new VTLogicValue[]{});
		return dummy;
	}

	protected String Name;
	protected VTLogicType Type;
	protected Collection<VTLogicValue> Domain;
	protected Collection<VTLogicValue> LegalValues;
	protected Collection<VTLogicValue> AssignedValues;

	public static VTLogicVariable getDummy() {
		return dummyVariable;
	}

	@Override
	public String getName() {
		return Name;
	}

	@Override
	public VTLogicType getType() {
		return Type;
	}

	@Override
	public Collection<VTLogicValue> getDomain() {
		return Domain;
	}

	@Override
	public Collection<VTLogicValue> getLegalValues() {
		return LegalValues;
	}

	@Override
	public Collection<VTLogicValue> getAssignedValues() {
		return AssignedValues;
	}

	/**
	 * Uses the same five fields as equals, so the two must be changed together to keep equal
	 * variables hashing alike.
	 */
	@Override
	public int hashCode() {
		return (new HashCodeBuilder(13, 31))
				.append(Type)
				.append(Name)
				.append(Domain)
				.append(LegalValues)
				.append(AssignedValues)
				.toHashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof VTLogicVariable)){
			return false;
		}
		if (obj == this) {
			return true;
		}
		VTLogicVariable rhs = (VTLogicVariable) obj;
		return new EqualsBuilder()
				.append(Type, rhs.Type)
				.append(Name, rhs.Name)
				.append(Domain, rhs.Domain)
				.append(LegalValues, rhs.LegalValues)
				.append(AssignedValues, rhs.AssignedValues)
				.isEquals();
	}
}
