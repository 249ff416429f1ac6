/*
 * Sits between a panel variable item and its state control, converting between the text a user
 * sees and the text stored in the variable. Setting a value runs the display text through unit
 * removal, the configured XML handling and comma-to-dot rewriting for floats. It then validates
 * XML content, data type and legal values or domain before writing through the control, firing
 * start and stop user-action events around the write. Reading applies unit conversion and, in
 * escape mode, XML unescaping. The XML behavior is read once in the constructor, while the input
 * check mode is resolved lazily on first use and then cached.
 */
package com.milaren.clientgui.items.input;

import com.milaren.clientgui.GUIController;
import com.milaren.clientgui.eventsystem.DFGUI;
import com.milaren.clientgui.eventsystem.UserAction;
import com.milaren.clientgui.items.DFPanelVarItem;
import com.milaren.clientgui.items.util.unit.UnitConverter;
import com.milaren.core.api.Dataset;
import com.milaren.core.api.StateControl;
import com.milaren.core.state.StateConstants;
import com.milaren.core.state.value.StateValueUtils;
import com.milaren.util.XMLEscapeConverter;
import com.milaren.util.debug.DebugUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Updating and holding the correct state is quite demanding, so encapsulate
 * here.
 * 
 */

public class ItemControlVariable {
	private static final Logger logger = LoggerFactory
			.getLogger("com.milaren.clientgui.items.input.ItemControlVariable");
	private final DFPanelVarItem varItem;
	private final UnitConverter unitConversionController;

	/**
	 * Neither argument is null-checked: the item's data is read at once, and the unit converter is
	 * used on every set and every display.
	 */
	public ItemControlVariable(DFPanelVarItem item, UnitConverter unitConv) {
		varItem = item;
		unitConversionController = unitConv;
		Dataset dataset = item.getItemData().getExtraData();
		initData(dataset);
	}

	/**
	 * With no extra data the XML behavior stays at its default, ignore; an unrecognized name is
	 * logged and also falls back to ignore.
	 */
	private void initData(Dataset dataset) {
		if (dataset == null) {
			return;
		}
		if (dataset.existConstant(PARAM_XMLBEHAVIOR)) {
			String behavior = dataset.getConstantValue(PARAM_XMLBEHAVIOR);
			xmlBehavior = XMLBEHAVIOR(behavior);
		}
	}

	/*
	 * XML Part. Values may contain XML special characters. Depending on the
	 * xmlbehavior setting they are ignored, rejected, escaped when set and
	 * unescaped when shown, or removed when set.
	 */

	private final boolean TEST_DISABLE_ENCODING = true;

	/**
	 * When true, a float typed with a comma decimal separator, such as "3,5", is stored as "3.5".
	 */
	private final boolean MODIFYNUMBERS_COMMA_TO_DOT = true;

	/**
	 * These constants are indexes into XMLBEHAVIORNAMES, so the order of the names must match the
	 * constant values.
	 */
	public final static int XML_BEHAVIOR_IGNORE = 0;
	public final static int XML_BEHAVIOR_PREVENT_ILLEGAL = 1;
	public final static int XML_BEHAVIOR_ESCAPE = 2;
	public final static int XML_BEHAVIOR_REMOVE = 3;
	public final static String[] XMLBEHAVIORNAMES = { "ignore", "prevent",
			"escape", "remove" };

	private final static String PARAM_XMLBEHAVIOR = "xmlbehavior";
	private final static int DEFAULT_XMLBEHAVIOR = 0;

	/**
	 * Case-sensitive lookup from a configured name to its index: "escape" yields 2, while "Escape"
	 * is not found, is logged and yields 0.
	 */
	private final static int XMLBEHAVIOR(String name) {
		for (int i = XMLBEHAVIORNAMES.length - 1; i >= 0; i--) {
			if (XMLBEHAVIORNAMES[i].equals(name)) {
				return i;
			}
		}
		logger.error("xmlBehavior not recognized : {}", name);
		return DEFAULT_XMLBEHAVIOR;
	}

	/**
	 * Reverse lookup from an index to its name; an index outside 0 to 3 is logged and gets a fixed
	 * error text instead of throwing.
	 */
	private final static String XMLBEHAVIOR(int type) {
		if (type < 0 || type >= XMLBEHAVIORNAMES.length) {
			logger.error("out of bounds : {}", type);
			return "Wrong Element Type";
		}
		return XMLBEHAVIORNAMES[type];
	}

	/**
	 * Set by initData or reset by ignoreXmlBehavior, and read on the set, display and validation
	 * paths.
	 */
	private int xmlBehavior = DEFAULT_XMLBEHAVIOR;

	public final static int INPUTCHECKMODE_OFF = 0;
	public final static int INPUTCHECKMODE_DOMAIN = 1;
	public final static int INPUTCHECKMODE_LEGALS = 2;
	public final static int INPUTCHECKMODE_REGEXP = 3;
    /**
     * Same index rule as the XML names; "legalvalues" is the configured spelling for mode 2.
     */
    public final static String[] INPUTCHECKMODENAMES =
        {"off","domain","legalvalues","regexp"};

	private final static String PARAM_INPUTCHECKMODE = "inputcheck";
	private final static int DEFAULT_INPUTCHECKMODE = INPUTCHECKMODE_DOMAIN;

	/**
	 * -1 means not yet resolved; the first getInputCheckMode call replaces it, and the
	 * configuration is not read again after that.
	 */
	private int inputCheckMode = -1;

    /**
     * An explicit inputcheck constant wins and is compared ignoring case, and any other name is
     * logged and becomes domain checking. Without the constant, items that select illegals check
     * the domain and the others check legal values.
     */
    private int getInputCheckMode() {
        if (inputCheckMode < 0) {
            Dataset edata = varItem.getItemData().getExtraData();
            if (edata != null && edata.existConstant(PARAM_INPUTCHECKMODE)) {
                String mode = edata.getConstantValue(PARAM_INPUTCHECKMODE);
                if (mode.equalsIgnoreCase(INPUTCHECKMODENAMES[1])) {
                    inputCheckMode = INPUTCHECKMODE_DOMAIN;
                } else if (mode.equalsIgnoreCase(INPUTCHECKMODENAMES[2])) {
                    inputCheckMode = INPUTCHECKMODE_LEGALS;
                } else if (mode.equalsIgnoreCase(INPUTCHECKMODENAMES[0])) {
                    inputCheckMode = INPUTCHECKMODE_OFF;
                } else {
                    logger.error("unrecognized inputcheckmode : {}", mode);
                    inputCheckMode = DEFAULT_INPUTCHECKMODE;
                }
            } else {
                if (varItem.getItemData().selectIllegals()) {
                    inputCheckMode = INPUTCHECKMODE_DOMAIN;
                } else {
                    inputCheckMode = INPUTCHECKMODE_LEGALS;
                }
            }
        }
        return inputCheckMode;
    }

	/*
	 * Data holding and setting.
	 */
    private String getCurrentValue() {
        // Returns null when the item has no state control, which callers treat as no value.
        StateControl sc = varItem.getStateControl();
        if (sc != null) {
            return sc.getValue().getName();
        }
        return null;
    }

    /**
     * A null value is passed on unchanged, so callers can tell a missing control from an empty
     * value.
     */
    public String getDisplayValue() {
        String cur = getCurrentValue();
        if (cur == null) {
            return null;
        }
        return modifyForDisplay(cur);

    }

    /**
     * Store the data in the variable through the control, announcing the
     * user action before and after.
     */
    private boolean setControlValue(String value) {
        boolean set = false;
        StateControl sc = varItem.getStateControl();
        if (sc == null) {
            return false;
        }
        // The stop event is still fired if setValue throws, because the exception is caught and
        // logged; the method then returns false.
        UserAction ua = new UserAction(UserAction.TYPE_SET_VALUE, UserAction.STATE_START, this, sc);
        GUIController.getInstance().fireGUIEvent(DFGUI.DFGUI_USERACTION, ua);
        try {
            set = sc.setValue(value);
        } catch (Exception e) {
            logger.error("Not able to set the value " + value + "on " + sc, e);
        }
        UserAction uastop = new UserAction(UserAction.TYPE_SET_VALUE, UserAction.STATE_STOP, this, sc);
        GUIController.getInstance().fireGUIEvent(DFGUI.DFGUI_USERACTION, uastop);
        return set;
    }

    /**
     * Returns true without writing when skipIfSame holds and the converted text equals the current
     * value ignoring case. It returns false when there is no control, when validation fails (which
     * shows an error dialog) or when the set fails. Because the comparison uses converted text, a
     * typed "3,5" matches a stored "3.5" for a float.
     */
    public boolean setControlValue(String displaytext, boolean skipIfSame) {
        StateControl sc = varItem.getStateControl();
        if (sc == null) {
            return false;
        }
        String valuetext = modifySetValue(displaytext, sc);
        if (skipIfSame && isSameValue(valuetext)) {
            return true; // no failure
        }
        if (!validateFieldData(valuetext)) {
            return false;
        }
        return setControlValue(valuetext);
    }

	/**
	 * Unit conversion is removed first, so that XML handling and decimal rewriting act on the raw
	 * value text. The float check asks the control for its type on every call.
	 */
	private String modifySetValue(String displaytext, StateControl sc) {
		String text = unitConversionController
				.removeUnitConversion(displaytext);
		if (xmlBehavior == XML_BEHAVIOR_ESCAPE) {
			text = escapeXml(text);
		} else if (xmlBehavior == XML_BEHAVIOR_REMOVE) {
			text = removeIllegalXMLCharacters(text);
		}
		if (getFieldType() == StateConstants.ValueType.VAL_FLOAT) {
			if (MODIFYNUMBERS_COMMA_TO_DOT) {
				text = text.replace(',', '.');
			}
		}
		return text;
	}

	/**
	 * In escape mode this reverses what setting did, so a stored "&amp;" is shown as "&".
	 * Characters dropped in remove mode cannot be restored.
	 */
	private String modifyForDisplay(String valuetext) {
		String text = unitConversionController.applyUnitConversion(valuetext);
		if (xmlBehavior == XML_BEHAVIOR_ESCAPE) {
			text = unescapeXml(text);
		}
		return text;
	}

	private boolean isSameValue(String text) {
		String currentVal = getCurrentValue();
		// When the current value is null, equalsIgnoreCase returns false, so the value is never
		// treated as unchanged.
		return (text.equalsIgnoreCase(currentVal));
	}

	/*
	 * Validation checks
	 */
	private boolean validateFieldData(String val) {
		// always check valid data format
		boolean valid = true;
		String errTxt = "";

		if (val.length() == 0) {
			// nothing changed, and nothing to error.
			valid = true;
		}

		// TODO: test here all the modes, but how should errors be
		// reacted to
		switch (xmlBehavior) {
		// Only prevent mode can reject text here; escape and remove mode have already rewritten
		// the text in modifySetValue.
		case XML_BEHAVIOR_PREVENT_ILLEGAL:
			if (containsIllegalXMLCharacters(val)) {
				errTxt = "The input contains invalid XML characters '&<>'\"' : "
						+ val;
				valid = false;
			}
			break;
		case XML_BEHAVIOR_IGNORE:
			break;
		}

		// Each later check runs only while valid is still true, so at most one error message is
		// ever built and shown.
		if (valid && !isDataTypeValid(val)) {
			errTxt = "The type is not valid. The input must have the type "
					+ getFieldType();
			valid = false;
		}

		if (valid && inputCheckMode == INPUTCHECKMODE_REGEXP
				&& !isRegExpSatisfied(val)) {
			errTxt = "The value does not satisfy the required pattern.";
			valid = false;
		}

		if (valid && !isDataIsAllowedByControl(val)) {
			valid = false;
			if (inputCheckMode == INPUTCHECKMODE_LEGALS) {
				// TODO: show to user the legal value pattern. What is
				// needed is to show number ranges that are allowed
				// without writing all of them

				errTxt += "The value is not legal in the variable";
				errTxt += "\nLegal values are : " + getValidValuesAsText();
			} else {
				errTxt += "The value is not in the domain of the variable";
				errTxt += "\nDomain values are : " + getValidValuesAsText();
			}
		}

		// Any message built above is longer than one character, so every failed check shows
		// exactly one dialog.
		if (errTxt.length() > 1) {
			showErrorDialog(errTxt);
		}
		return valid;
	}

	/**
	 * Show an error dialog for the user. Override when necessary.
	 */
	protected void showErrorDialog(String errText) {
		GUIController
				.getInstance()
				.getDialogController()
				.showStandardErrorMessage("Error in data", errText);
	}


	/**
	 * The pattern is compiled on every call, and matches() requires the whole value to match, not
	 * just a substring.
	 */
	private boolean isRegExpSatisfied(String val) {
        String regexp = "mystring"; 
        Pattern pattern = Pattern.compile(regexp);
        Matcher matcher = pattern.matcher(val);
        return matcher.matches();
	}

	/**
	 * Lists the legal values in legal mode and the domain in domain mode; with no control, or in
	 * any other mode, the fixed fallback text is returned.
	 */
	private String getValidValuesAsText() {
		StateControl sc = varItem.getStateControl();
		if (sc != null) {
			int inputmode = getInputCheckMode();
			switch (inputmode) {
			case INPUTCHECKMODE_LEGALS:
				return DebugUtils.printForUI(sc.getLegalValues());
			case INPUTCHECKMODE_DOMAIN:
				return DebugUtils.printForUI(sc.getDomain());
			}
		}
		return "No variable";
	}

	/**
	 * Off mode accepts everything. Without a control every value is also allowed here, and the
	 * later set then reports the failure.
	 */
	private boolean isDataIsAllowedByControl(String val) {
		boolean isAllowed = true;
		int inputmode = getInputCheckMode();
		if (inputmode == INPUTCHECKMODE_OFF) {
			return true;
		}
		StateControl sc = varItem.getStateControl();
		if (sc != null) {
			switch (inputmode) {
			case INPUTCHECKMODE_LEGALS:
				isAllowed = sc.isLegalValue(val);
				break;
			case INPUTCHECKMODE_DOMAIN:
				isAllowed = sc.isInDomain(val);
				break;
			}
		}
		return isAllowed;
	}

	/**
	 * When is the field of a value only visible and not modifiable. Method used
	 * for example in disabling the field.
	 */
	public boolean hasOnlyOneValue() {
		// Off and regexp mode are always editable.
		int inputmode = getInputCheckMode();
		if (inputmode == INPUTCHECKMODE_OFF) {
			return false;
		}
		if (inputmode == INPUTCHECKMODE_REGEXP) {
			return false;
		}
		StateControl sc = varItem.getStateControl();

		// In legal mode, zero legal values, or exactly one that is not a multivalue, leaves
		// nothing to choose. Domain mode with a control returns false, while any mode without a
		// control returns true.
		if (sc != null) {
			switch (inputmode) {
			case INPUTCHECKMODE_LEGALS:
				switch (sc.getLegalValues().size()) {
				case 0:
					return true;
				case 1:
					return !StateValueUtils.isMultivalue(sc.getLegalValues()
							.get(0));
				default:
					return false;
				}
			case INPUTCHECKMODE_DOMAIN:
				return false;
			default:
				break;
			}
		}
		return true;
	}

	private StateConstants.ValueType getFieldType() {

		// NOT_SET is returned without a control, and isDataTypeValid then accepts any text.
		StateConstants.ValueType controlType = StateConstants.ValueType.NOT_SET;
		StateControl sc = varItem.getStateControl();

		if (sc != null) {
			controlType = sc.getValueType();
		}
		return controlType;
	}

	private boolean isDataTypeValid(String val) {
		boolean valid = true;
		StateConstants.ValueType fieldType = getFieldType();
		// Only integer, boolean and float are checked, and other types pass. For example, "12.5"
		// is rejected for an integer field but accepted for a float field.
		switch (fieldType) {
		case VAL_INTEGER:
			try {
				Integer.parseInt(val);
			} catch (Exception numberException) {
				valid = false;
			}
			break;
		case VAL_BOOLEAN:
			try {
				Boolean.valueOf(val);
			} catch (Exception e) {
				valid = false;
			}
			break;
		case VAL_FLOAT:
			try {
				Float.valueOf(val);
			} catch (Exception formatException) {
				valid = false;
			}
			break;
		}
		return valid;
	}

	/**
	 * Later sets and displays pass XML characters through unchanged, so values stored earlier in
	 * escaped form are then shown still escaped.
	 */
	public void ignoreXmlBehavior() {
		xmlBehavior = XML_BEHAVIOR_IGNORE;
	}

	/*
	 * Helpers for the XML behavior
	 */

	public static final String escapeXml(String text) {
		// Commons Lang replaces the XML special characters with entities, for example "<" becomes
		// "&lt;".
		return StringEscapeUtils.escapeXml(text);
	}

	public static final String unescapeXml(String text) {
		return StringEscapeUtils.unescapeXml(text);
	}

	private boolean containsIllegalXMLCharacters(String val) {
		// Backs prevent mode in validateFieldData, which rejects the value when this returns true.
		return XMLEscapeConverter.containsIllegalXMLCharacters(val);
	}

	private String removeIllegalXMLCharacters(String val) {
		// Backs remove mode in modifySetValue, where it is applied before the value is validated
		// and stored.
		return XMLEscapeConverter.removeIllegalXMLCharacters(val);
	}

}
