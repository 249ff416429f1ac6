/*
 * Wraps a bridged configuration variable and exposes its value collections, flags and assignment
 * calls. String input from callers is first converted to a boxed Java object that matches the
 * variable's value type, then passed to the bridge's GetState or Assign. Per-value state queries
 * drive the filtering helpers, so each value examined costs one GetState call. Only the value type
 * and the cached value list are kept between calls.
 */
package com.milaren.configit.runtime;

import com.velvetia.nbridge.NEnum;
import com.velvetia.nbridge.NObject;
import com.milaren.configit.runtime.utils.NBridgeHelper;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VTVariable extends VTElement {
	private static Logger logger = LoggerFactory.getLogger(VTVariable.class);
	
	/**
	 * The field initializer runs after super(nobj), so the wrapped object is available when the
	 * type is read.
	 */
	private final VTType valueType = initValueType();
	private List<VTValue> values;
	
	public VTVariable(NObject nobj) {
		super(nobj);
	}
	
	private VTType initValueType() {
		return NBridgeHelper.getType(nobj);
	}

	/**
	 * Bool accepts only "true" in any letter case and maps any other text to false. Float and Int
	 * throw on text they cannot parse. Any other type logs an error and returns null. Float values
	 * are boxed as Float, not Double.
	 */
	private Object getNativeValue(String valuestr) {
		Object value = null;
		switch (getValueType()) {
		case Bool:
			value = new Boolean("true".equalsIgnoreCase(valuestr));
			break;
		case Float:
			value = new Float(Float.parseFloat(valuestr));
			break;
		case Int:
			value = new Integer(Integer.parseInt(valuestr));
			break;
		case String:
			value = valuestr;
			break;
		default:
			logger.error("Valuetype '{}' not supported", getValueType());
			break;
		}
		return value;
	}

	private List<VTValue> getValueCollection(String collectionname) {
		return NBridgeHelper.<VTValue>getPropertyAsList(nobj, collectionname, VTValue.class).getList();
	}
	
	public List<VTValue> getAssignedValues() {
		return getValueCollection("AssignedValues");
	}

	public List<VTValue> getValues() {
		return getValueCollection("Values"); 
	}
	
	/**
	 * The list is fetched on the first call and reused afterwards, so later changes on the bridge
	 * side are not seen through this method.
	 */
	public List<VTValue> getValuesCache() {
		if (values == null) {
			this.values = getValues();
		}
		return values; 
	}

	public List<VTValue> getDomain() {
		return getValueCollection("Domain");
	}

	public List<VTValue> getOriginalDomain() {
		return getValueCollection("OriginalDomain");
	}

	public List<VTValue> getValues(List<VTValueState> filterstates,
			boolean inverse) {
		List<VTValue> values = getValues();
		return getValues(filterstates, inverse, values);
	}

	public List<VTValue> getValues(List<VTValueState> filterstates,
			boolean inverse, List<VTValue> values) {
		List<VTValue> result = new ArrayList<VTValue>();
		for (VTValue value : values) {
			// When inverse is false, this XOR keeps values whose state is in the filter list; when
			// it is true, it keeps the rest. For example, a filter of [Blocked] with inverse true
			// returns every value that is not Blocked.
			if (inverse ^ hasState(value, filterstates)) {
				result.add(value);
			}
		}
		return result;
	}

	private boolean hasState(VTValue value, List<VTValueState> states) {
		VTValueState valuestate = getState(value);
		for (VTValueState state : states) {
			if (state == valuestate) {
				return true;
			}
		}
		return false;
	}

	public List<VTValue> getLegalValues(List<VTValue> values) {
		List<VTValue> legals = new ArrayList<VTValue>();
		for (VTValue value : values) {
			if (isLegal(value)) {
				legals.add(value);
			}
		}
		return legals;
	}

	/**
	 * Forceable and Blocked count as not legal; UserAssigned, Assignable and SystemAssigned count
	 * as legal.
	 */
	private boolean isLegal(VTValue value) {
		VTValueState status = getState(value);
		switch (status) {
		case UserAssigned:
		case Assignable:
		case SystemAssigned:
			return true;
		default:
			return false;
		}
	}

	public String getStateInfo() {
		List<VTValue> values = getValues();
		StringBuilder result = new StringBuilder();
		result.append(getName() + " : [");
		for (VTValue value : values) {
			VTValueState state = getState(value);
			// Each entry is the value's string form followed by its state in parentheses, and a
			// comma follows every entry, including the last.
			result.append(value + "(" + state + "),");
		}
		result.append("]");
		return result.toString();
	}

	public String getLegalValueString() {
		return NBridgeHelper.<String>invokeCast(nobj, "GetLegalValueString", null);
	}

	public VTValue getAssignedValue() {
		return NBridgeHelper.<VTValue>getProperty(nobj, "AssignedValue", null, VTValue.class);
	}

	public void setAssignedValue(VTValue value) {
		NBridgeHelper.<VTValue>setProperty(nobj, "AssignedValue", value);
	}

	public VTValueState getState(String valuestr) {
		Object value = getNativeValue(valuestr);
		NEnum status = NBridgeHelper.<NEnum>invokeCast(nobj, "GetState", null, value);
		return VTValueState.parse(status);
	}

	public VTValueState getState(VTValue value) {
		NEnum status = NBridgeHelper.<NEnum>invokeCast(nobj, "GetState", null, value.getNobj());
		return VTValueState.parse(status);
	}

	public VTType getValueType() {
		return valueType;
	}

	public boolean isRequired() {
		return getBooleanProperty("Required");
	}
	
	public boolean isReadOnly() {
		return getBooleanProperty("ReadOnly");
	}

	public boolean hasShow() {
		return getBooleanProperty("Show");
	}

	public String getShowAs() {
		return getStringProperty("ShowAs");
	}

	public List<VTProperty> getProperties() {
		return NBridgeHelper.<VTProperty>getPropertyAsList(nobj, "Properties", VTProperty.class).getList();
	}

	public int getDecimalPlace() {
		return getIntProperty("DecimalPlace");
	}
	
	public boolean isIntervalValuesAllowed() {
		return getBooleanProperty("IntervalValuesAllowed");
	}
	
	public boolean isExtraValuesAllowed() {
		return getBooleanProperty("ExtraValuesAllowed");
	}

	public boolean hasCustomType() {
		return getBooleanProperty("HasCustomType");
	}

	public String getCustomTypeName() {
		String customTypeName = getStringProperty("CustomTypeName");
		// Null and empty names both become "N/A", so callers cannot tell the two cases apart.
		if (customTypeName == null || customTypeName.isEmpty())
			return "N/A";
		else
			return customTypeName;
	}

	public void assignValue(VTValue value, VTAssignmentOptions flag) {
		// Unlike the string overload, this one always dereferences flag, so it needs a non-null
		// flag.
		NBridgeHelper.invoke(nobj, "Assign", value.getNobj(), flag.getNEnum());
	}

	/**
	 * A null flag selects the Assign call without options. When the text converts to null because
	 * the type is unsupported, nothing is assigned and no debug line is logged.
	 */
	public void assignValue(String valuestr, VTAssignmentOptions flag) {
		Object value = getNativeValue(valuestr);
		if (value != null) {
			if (flag != null) {
				NBridgeHelper.invoke(nobj, "Assign", value, flag.getNEnum());
			}
			else {
				NBridgeHelper.invoke(nobj, "Assign", value);
			}
			logger.debug("VTVariable '{}' assigned to value '{}'", getName(), valuestr);
		}
	}

	public void removeAssignment() {
		NBridgeHelper.invoke(nobj, "RemoveAssignment");
	}

	public boolean isMultiValued() {
		return getBooleanProperty("MultiValued");
	}
}
