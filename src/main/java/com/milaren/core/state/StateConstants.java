package com.milaren.core.state;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Constants of the state system: value, variable and element types, and the number format of float values.
 */
public final class StateConstants {

	/**
	 * Floats are written and read with this locale, independent of the user's locale.
	 */
	public static final Locale FLOAT_LOCALE = Locale.US;

	public static final NumberFormat FLOAT_NUMBERFORMAT = new DecimalFormat("0.##########", new DecimalFormatSymbols(FLOAT_LOCALE));

	private StateConstants() {
	}

	/**
	 * The type of the values a state control holds.
	 */
	public enum ValueType {
		NOT_SET("notset", false),
		UNKNOWN("unknown", false),
		VAL_BOOLEAN("boolean", false),
		VAL_INTEGER("integer", false),
		VAL_FLOAT("float", false),
		VAL_STRING("string", false),
		VAL_VECTOR_FLOAT("floatvector", false),
		VAL_INTERVAL("interval", false),
		VAL_COMPONENT("component", true),
		VAL_FEATURE("feature", true),
		VAL_PROTO("proto", true);

		private final String id;
		private final boolean proto;

		private ValueType(String id, boolean proto) {
			this.id = id;
			this.proto = proto;
		}

		public String getID() {
			return id;
		}

		/**
		 * @return true for the types whose values are protos of the model (component, feature, proto)
		 */
		public boolean isProto() {
			return proto;
		}

		/**
		 * @return true for the number types (integer, float)
		 */
		public boolean isNumber() {
			return this == VAL_INTEGER || this == VAL_FLOAT;
		}
	}

	/**
	 * The kind of a state variable.
	 */
	public enum VarType {
		STATE, SYSTEM, ROLE, PARENT, SUB, GROUP, CUSTOM, FAKEME
	}

	/**
	 * The kind of a state element.
	 */
	public enum ElementType {
		ET_VAR, ET_CONTROL, ET_FRAME, ET_CUSTOM
	}

	private static final String[] SELECT_BEHAVIOURS = { "none", "equal", "atleast", "atmost", "any", "point" };

	/**
	 * @return the name of a selection behaviour (1 equal, 2 at least, 3 at most, 5 point)
	 */
	public static String selectBehaviour(int behaviour) {
		if (behaviour >= 0 && behaviour < SELECT_BEHAVIOURS.length)
			return SELECT_BEHAVIOURS[behaviour];
		return "unknown(" + behaviour + ")";
	}

	/**
	 * @return the name of a configuration status flag (0 ok, 1 incomplete, 2 illegal, 3 invalid)
	 */
	public static String cfgStatus(int flag) {
		switch (flag) {
			case 0:
				return "ok";
			case 1:
				return "incomplete";
			case 2:
				return "illegal";
			case 3:
				return "invalid";
			default:
				return "unknown(" + flag + ")";
		}
	}
}
