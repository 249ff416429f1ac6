/*
 * Converts values between stored and displayed form, using either a numeric factor or a lookup
 * table from UnitConversionData. applyUnitConversion scales or maps the trimmed value and then
 * adds the prefix and postfix. removeUnitConversion strips them and reverses that step. In table
 * mode, a table miss returns the marker "ERROR", which sends the value through the factor path
 * instead. State values are wrapped so their name and description show the converted text while
 * the original stays reachable for reversal.
 */
package com.milaren.clientgui.items.util.unit;

import com.milaren.clientgui.reader.UnitConversionData;
import com.milaren.core.api.StateValue;
import com.milaren.core.state.StateConstants;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ItemUnitConverter implements UnitConverter {
   /** logger instance */
    private final static Logger logger = LoggerFactory.getLogger("com.milaren.clientgui.items.UnitConverter");


    /**
     * Only the reverse direction uses this flag, to round the result to a whole number.
     */
    private boolean isIntegerVar = false;
    /**
     * Fixed at construction: true whenever the conversion data carries a unit table.
     */
    private boolean isTableBased = false;
	private UnitConversionData ucdata;
        
	private boolean isInteger() {
		return isIntegerVar;
	}


	private UnitConversionData getUnitConversionData() {
		return ucdata;
	}

    
    ItemUnitConverter(UnitConversionData ucdata, boolean isIntegerVar) {
        this.ucdata = ucdata;
        this.isIntegerVar = isIntegerVar;
        if(ucdata.getUnitTable()!=null) { // is table based unit conversion
            isTableBased = true;
        }
    }
    
    @Override
	public String applyUnitConversion(String s) {
            String result = s.trim();
            // Blank input returns an empty string, with no prefix or postfix added.
            if(result.isEmpty()) {
                return result;
            }
            UnitConversionData sfd = getUnitConversionData();
            String convertResult;
            if(isTableBased) {
                convertResult = convertUnit_table(result, sfd);
                // A table entry whose value is itself "ERROR", in any letter case, also triggers
                // this fallback to the factor.
                if("ERROR".equalsIgnoreCase(convertResult)) {
                    convertResult = convertUnit(result, sfd);
                }
            }
            else {
                convertResult = convertUnit(result, sfd);
            }
            // Prefix and postfix are each joined with one space, which the reverse path later
            // removes by trimming.
            convertResult = addPrefix(convertResult, sfd);
            convertResult = addPostFix(convertResult, sfd);
            return convertResult;
	}
    
	private String addPrefix(String result, UnitConversionData sfd) {
		if (!sfd.getPrefix().isEmpty()) {
			result = sfd.getPrefix() + " " + result;
		}
		return result;
	}

	private String addPostFix(String result, UnitConversionData sfd) {
		if (!sfd.getPostfix().isEmpty()) {
			result = result + " " + sfd.getPostfix();
		}
		return result;
	}

	@Override
	public String removeUnitConversion(String s) {
            String result = s.trim();
            if(result.isEmpty()) {
                return result;
            }
            UnitConversionData sfd = getUnitConversionData();
            result = removePostFix(result, sfd);
            result = removePreFix(result, sfd);
            // Removes the spaces that addPrefix and addPostFix inserted, which the strip steps
            // leave behind.
            result = result.trim();
            String convertResult;
            if(isTableBased) {
                convertResult = convertUnitReverse_table(result, sfd);
                if("ERROR".equalsIgnoreCase(convertResult)) {
                    convertResult = convertUnitReverse(result, sfd);
                }
            }
            else {
                convertResult = convertUnitReverse(result, sfd);
            }
            return  convertResult;
	}

	private String removePostFix(String result, UnitConversionData sfd) {
		// An empty postfix matches every string but leaves it unchanged, because lastIndexOf of ""
		// is the string length.
		if (result.endsWith(sfd.getPostfix())) {
			// Cuts at the last occurrence, which is the trailing one since endsWith already held.
			result = result.substring(0, result.lastIndexOf(sfd.getPostfix()));
		}
		return result;
	}

	private String removePreFix(String result, UnitConversionData ucd) {
		if (result.startsWith(ucd.getPrefix())) {
			result = result.substring(ucd.getPrefix().length());
		}
		return result;
	}

	/**
	 * Converts by a factor with float precision. Example: calc "2.5" and value "4" give 10.0,
	 * returned as "10.0" without a pattern or as "10.00" with pattern "#.00". The pattern always
	 * formats with US symbols. An unparsable factor or value returns the input unchanged.
	 */
	private String convertUnit(String value, UnitConversionData ucd) {
            try {
                float fac = Float.parseFloat(ucd.getCalc());
                float val = Float.parseFloat(value);
                float res = val * fac;
                if(ucd.getPattern().isEmpty()) {
                    return Float.toString(res);
                }
                return new DecimalFormat(ucd.getPattern(),DecimalFormatSymbols.getInstance(Locale.US)).format(res);
            } catch (NumberFormatException e) {
                logger.warn("Could not apply unit factor: {} to value: {}",ucd.getCalc(),value);
                return value;
            }
	}

    /**
     * Gives the locale used to parse the displayed input. A country from the data is passed as the
     * single Locale argument; otherwise the fixed float locale applies.
     */
    private Locale getInputLocale(UnitConversionData ucd) {
        if(ucd.getCountry() != null) {
            return new Locale(ucd.getCountry());
        }
        return StateConstants.FLOAT_LOCALE;
    }
    /**
     * Divides by the factor in double precision. Example: "10" with calc "2.5" gives 4.0, returned
     * as "4" for integer variables and through the float number format otherwise.
     * NumberFormat.parse reads a leading number, and any exception returns the input unchanged.
     */
    private String convertUnitReverse(String value, UnitConversionData ucd) {
        String factor = ucd.getCalc();
        try { 
            double fac =NumberFormat.getInstance(StateConstants.FLOAT_LOCALE).parse(factor).doubleValue();
            double val = NumberFormat.getInstance(getInputLocale(ucd)).parse(value).doubleValue();
            double res = val / fac;
            if(isInteger()) {
                return Long.toString(Math.round(res));
            } 
            return StateConstants.FLOAT_NUMBERFORMAT.format(res);
        } catch (Exception e) {
            logger.warn("Could not apply unit factor: {} to value: {}",factor,value);
            return value;
        }
    }

    private String convertUnit_table(String value, UnitConversionData ucd) {
        // Exact, case-sensitive key lookup on the value after it has been trimmed.
        String output = ucd.getUnitTable().get(value);
        if(output == null) {
            logger.warn("convertUnit - value '{}' was not found in unittable '{}'",value,ucd.getID());
            return "ERROR";
        }
        return output;
    }
    
    /**
     * Reverse lookup by linear scan that returns the first key whose value equals output. With
     * duplicate values, which key is returned depends on the map's iteration order. A miss returns
     * "ERROR".
     */
    private static String lookdown(String output, Map<String, String> map,String unitid) {
        for(Map.Entry<String, String> entry : map.entrySet()) {
            if(entry.getValue().equals(output)){
                return entry.getKey();
            }
        }
        logger.warn("lookdown - value '{}' not found in unitconversion table for '{}'",output,unitid);
        return "ERROR";
    }
    private String convertUnitReverse_table(String value, UnitConversionData sfd) {
        try {
            return lookdown(value,sfd.getUnitTable(),sfd.getID());
        } catch (Exception e) {
            logger.warn("Could not apply unit table: {} to value: {}",sfd.getID(),value);
            return value;
        }
    }

    @Override
    public StateValue applyUnitConversion(StateValue sv) {
        UnitConversionData unitConversion = getUnitConversionData();
        // The result is thrown away; the call only runs the conversion once so that its warnings
        // are logged at wrap time.
        applyUnitConversion(sv.getName()); // just do this operation to trigger any error handling
        // The wrapper converts on each access instead of storing a result.
        return new StateValueWrapper(sv, unitConversion);
    }

    @Override
    public StateValue removeUnitConversion(StateValue sv) {
        // Unwraps only values made by applyUnitConversion; any other value passes through
        // unchanged.
        if(sv instanceof StateValueWrapper)
            return ((StateValueWrapper)sv).getStateValue();
        else return sv;
    }


    private class StateValueWrapper implements StateValue {
        private final StateValue sv;
        private final UnitConversionData unitConversion;

        public StateValueWrapper(StateValue sv, UnitConversionData unitConversion) {
            this.sv = sv;
            this.unitConversion = unitConversion;
        }

        /**
         * @return the original state value provided in the constructor
         */
        public StateValue getStateValue() {
            return sv;
        }

        @Override
        public String getID() {
            return sv.getID();
        }

        @Override
        public String getName() {
            return toString();
        }

        @Override
        public String getDescription() {
            return toString();
        }

        /**
         * Converts the ID, not the wrapped name; getName and getDescription both return this text.
         */
        @Override
        public String toString() {
            return applyUnitConversion(getID());
        }

    }



    /**
     * A standalone check of locale-specific number handling. It lists the available locales,
     * parses a grouped decimal string with the da locale's symbols and formats 4000.5 back with
     * the same pattern.
     */
    public static void main(String[] args) {
        String pattern = "###,###.00";
        String lang = "da";
        Locale locale = new Locale(lang);
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);
        DecimalFormat format = new DecimalFormat("###,###.00", symbols);
        Locale[] aa = DecimalFormat.getAvailableLocales();
        for(Locale l : aa) {
            System.out.println(l);
        }

        String a = "4.000,5";
        try {
            System.out.println(format.parse(a));
        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        double b = 4000.5;
        System.out.println(format.format(b));
    }

    

}
