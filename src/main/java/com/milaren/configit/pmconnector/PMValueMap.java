/*
 * Converts values between the framework's state values and product model values, choosing one
 * conversion mode when the map is built. The constructor turns the state value type into a numeric
 * type code, and checkValueTypes compares that code with the product model type to pick a TYPEMAP.
 * getVTValue consults that mode for every outgoing value, and ERROR makes every later mapping
 * return null. Incoming VTValue lists go through values2Statevalues, which builds intervals, the
 * all-strings value, or a value of the stored type code.
 */
package com.milaren.configit.pmconnector;

import com.milaren.configit.runtime.VTType;
import com.milaren.configit.runtime.VTValue;
import com.milaren.core.api.StateValue;
import com.milaren.core.state.StateConstants;
import com.milaren.core.state.value.StateValueFactory;
import com.milaren.core.state.value.StateValueUtils;
import com.milaren.util.Selectable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Map values between state values and product model values.
 *
 */
public class PMValueMap {
	private static final Logger logger = LoggerFactory.getLogger(PMValueMap.class);

	private final PMDictionary dictionary;

	/**
	 * Numeric type code derived from the constructor's value type; it is compared with
	 * pmtype2seltype codes and passed to StateValueFactory.create for incoming values.
	 */
	private final int seltype;

	/**
	 * Conversion mode fixed per map: NONE passes IDs through, DICTIONARY marks a dictionary-backed
	 * map, the three mixed modes cover Float/Int/Bool mismatches, and ERROR disables mapping.
	 */
	private static enum TYPEMAP {
		NONE, DICTIONARY, INTG_2_FLOAT,
		REAL_2_INT, REAL_2_BOOL, ERROR
	}

	private final TYPEMAP typemap;

	/**
	 * Only the presence of a dictionary decides the DICTIONARY mode; with a null dictionary the
	 * two types are compared instead.
	 */
	PMValueMap(StateConstants.ValueType valuetype, VTType vttype, PMDictionary dictionary) {
		this.seltype = StateValueUtils.valuetype2seltype(valuetype);
		this.dictionary = dictionary;
		typemap = PMValueMap.checkValueTypes(seltype, vttype, dictionary != null);
	}

	public void printDictionary() {
		if (dictionary == null)
			return;
		dictionary.print();
	}

	/**
	 * Order matters: a dictionary overrides any type match, and exact code equality is tested
	 * before the mismatch cases. Example: Float (code 4) against state code 3 gives REAL_2_INT
	 * with a warning, while String (code 2) against 3 falls through to ERROR.
	 */
	private static TYPEMAP checkValueTypes(int seltype, VTType pmtype, boolean hasdictionary) {
		if (hasdictionary) {
			if (pmtype != VTType.String && pmtype != VTType.Int) {
				logger.error("Only VTType String and Intimplemented for dictionaries : {}", pmtype);
				return TYPEMAP.ERROR;
			}
			return TYPEMAP.DICTIONARY;
		}
		// Codes come from pmtype2seltype: String 2, Int and DateTime 3, Float 4, Bool 6, anything
		// else 0.
		final int arrtype2seltype = PMValueMap.pmtype2seltype(pmtype);
		if (arrtype2seltype == seltype) {
			return TYPEMAP.NONE;
		}
		if (pmtype == VTType.Float && seltype == 3) {
			logger.warn("Incompatible valuetypes of constraint and logicvariable ({}/{}). Will truncate to integer",
						StateValueFactory.selType(seltype), pmtype);
			return TYPEMAP.REAL_2_INT;
		}
		if (pmtype == VTType.Float && seltype == 6) {
			logger.warn(
					"Incompatible valuetypes of constraint and logicvariable ({}/{}). Rounded to zero will equal false",
					StateValueFactory.selType(seltype), pmtype);
			return TYPEMAP.REAL_2_BOOL;
		}
		if (pmtype == VTType.Int && seltype == 4) {
			logger.warn("Incompatible valuetypes of constraint and logicvariable ({}/{}). Will truncate to integer",
						StateValueFactory.selType(seltype), pmtype);
			return TYPEMAP.INTG_2_FLOAT;
		}

		// Every pairing not handled above is logged and marked ERROR.
		logger.error("Incompatible valuetypes of constraint and logicvariable ({}/{}).",
					StateValueFactory.selType(seltype), pmtype);
		logger.info(
				"DEBUGMESSAGE - Before checking, the arraytype '{}' was translated into the statevaluetype '{}'",
				pmtype, StateValueFactory.selType(arrtype2seltype));
		return TYPEMAP.ERROR;
	}

	/** Used when sending data to rule engine. */
	List<String> getVTValues(final Collection<StateValue> selValues) {
		final ArrayList<String> result = new ArrayList<>();

		for (StateValue s : selValues) {
			final String value = this.getVTValue(s);
			if (value != null) {
				result.add(value);
			}
		}
		return result;
	}

	/** Used when sending data to rule engine. */
	String getVTValue(StateValue selValue) {
		// Checked first so no conversion is attempted for a map whose types were rejected at
		// construction.
		if (typemap == TYPEMAP.ERROR) {
			logger.error(
					"Unable to map value '{}', because the valuemap has been marked as 'error'. Check earlier in the log for the original error.",
					selValue);
			return null;
		}
		String set = null;
		if (typemap == TYPEMAP.DICTIONARY) {
			logger.error("Disabled functionality with dictionarly");
			return selValue.getID();
		}
		// NONE and both Float-source modes send the state value's ID unchanged; only INTG_2_FLOAT
		// converts the value.
		switch (typemap) {
		case NONE:
		case REAL_2_BOOL:
		case REAL_2_INT:
			set = PMValueMap.selectable2pm(selValue);
			break;
		// Reads the state value as a double and rounds it to a long, so 2.5 becomes "3" and 2.4
		// becomes "2".
		case INTG_2_FLOAT:
			final double floatvalue = StateValueUtils.getFloat(selValue);
			long intvalue = Math.round(floatvalue);
			set = "" + intvalue;
			break;
		default:
			logger.error("Unhandled typemap '{}'", typemap);
			break;
		}

		// Also reached from the default branch, which leaves set null.
		if (set == null) {
			logger.error("could not translate selectable to IValue : {}", selValue);
			return null;
		}
		return set;
	}

	private static String selectable2pm(final Selectable selValue) {
		return selValue.getID();
	}

	static String arr2String(int i, VTValue value, int type) {
		return value.toString();
	}

	private static final int pmtype2seltype(VTType pmtype) {
		switch (pmtype) {
		case String:
			return 2;
		case Float:
			return 4;
		case Int:
		case DateTime:
			return 3;
		case Bool:
			return 6;
		default:
			logger.error("unsupported valuetype {}", pmtype);
			return 0;

		}
	}

	/**
	 * Converts in order with exactly one output per input; the list is pre-sized to the input
	 * length.
	 */
	public final List<StateValue> values2Statevalues(List<VTValue> list) {
		final List<StateValue> result = new ArrayList<>(list.size());
		for (VTValue value : list) {
			final StateValue svalue = this.value2statevalue(value);
			result.add(svalue);
		}
		return result;
	}

	/**
	 * The interval check comes before the any-value check, so a value flagged as both becomes an
	 * interval; otherwise the value is created from its name with this map's type code.
	 */
	private StateValue value2statevalue(VTValue value) {
		if (value.isInterval()) {
			return StateValueFactory.interval(value.getName());
		}
		if (value.isAnyValue()) {
			return StateValue.ALL_STRINGS;
		}
		return StateValueFactory.create(value.getName(), seltype);
	}
}
