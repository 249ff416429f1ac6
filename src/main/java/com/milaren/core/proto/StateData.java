package com.milaren.core.proto;

import com.milaren.core.api.Dataset;
import com.milaren.core.connection.chain.ChainData;
import com.milaren.core.constants.ControlType;
import com.milaren.core.state.StateConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * A state element of a component type: a variable (of a kind and a value type, with a domain) or
 * a control (of a control type), with its supplementary data.
 */
public class StateData extends Proto {

	private final StateConstants.ElementType elementType;
	private StateConstants.VarType varType = StateConstants.VarType.STATE;
	private StateConstants.ValueType valueType = StateConstants.ValueType.NOT_SET;
	private ControlType controlType;
	private DomainData domain;
	private String defaultValue;
	private boolean dummy = false;
	private Dataset supData;
	private String legalFilterId;
	private String legalFilterVar;
	private final List<ChainData> chains = new ArrayList<>();

	public StateData(String id, String name, StateConstants.ElementType elementType) {
		super(id, name, TYPE_STATE);
		this.elementType = elementType;
	}

	public StateConstants.ElementType getElementType() {
		return elementType;
	}

	public StateConstants.VarType getVarType() {
		return varType;
	}

	public void setVarType(StateConstants.VarType varType) {
		this.varType = varType;
	}

	public StateConstants.ValueType getValueType() {
		return valueType;
	}

	public void setValueType(StateConstants.ValueType valueType) {
		this.valueType = valueType;
	}

	/**
	 * @return the kind of control, or null for a variable
	 */
	public ControlType getControlType() {
		return controlType;
	}

	public void setControlType(ControlType controlType) {
		this.controlType = controlType;
	}

	/**
	 * @return the domain, or null when the element uses its default domain
	 */
	public DomainData getDomain() {
		return domain;
	}

	public void setDomain(DomainData domain) {
		this.domain = domain;
	}

	/**
	 * @return the value the variable starts with, or null
	 */
	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * @return true for a variable that only stands in the state vector and is not configured
	 */
	public boolean isDummy() {
		return dummy;
	}

	public void setDummy(boolean dummy) {
		this.dummy = dummy;
	}

	public boolean hasSupData() {
		return supData != null;
	}

	public Dataset getSupData() {
		return supData;
	}

	public void setSupData(Dataset supData) {
		this.supData = supData;
	}

	/**
	 * A legal filter control filters the variable it controls through the named filter of the
	 * state vector, or through the legal values of another variable.
	 */
	public void setLegalFilterData(String filterId, String filterVar) {
		this.legalFilterId = filterId;
		this.legalFilterVar = filterVar;
	}

	public String getLegalFilterId() {
		return legalFilterId;
	}

	public String getLegalFilterVar() {
		return legalFilterVar;
	}

	/**
	 * @return the chains of a role variable: variables of the component in the role that follow
	 *         variables of the role's owner
	 */
	public List<ChainData> getChains() {
		return chains;
	}

	public void addChain(ChainData chain) {
		chains.add(chain);
	}
}
