/*
 * Translates values between the application's StateValue objects and Array engine values for one
 * logic variable. The constructor turns the state value type into a selection type code, then
 * checkValueTypes chooses a TYPEMAP once, and every later conversion branches on that choice.
 * getArrValue and vector2arr turn state values into an IValue, joining several with append.
 * arr2Vector turns an engine value back into a list of state values, through the dictionary when
 * one was given. A type mismatch that cannot be bridged marks the map as ERROR, after which
 * getArrValue returns null for every value.
 */
package com.milaren.core.state.logic.array6;

import com.array.runtime.IElement;
import com.array.runtime.IValue;
import com.array.runtime.IVariable;
import com.array.shared.ParserHelp;
import com.milaren.core.api.StateValue;
import com.milaren.core.state.StateConstants;
import com.milaren.core.state.value.StateValueFactory;
import com.milaren.core.state.value.StateValueUtils;
import com.milaren.util.Selectable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ArrayValueMap
{

    /**
     * Fixed in the constructor and never changed, so a map stays in ERROR for its whole life.
     */
    private static enum TYPEMAP
    {
        NONE, // a one-to-one relationship between arrayvariable and statevalue
        DICTIONARY, // use arrayvariable and given dictionary
        INTG_2_FLOAT, // logic engine requires integer, selectable returns float
        REAL_2_INT, // logic engine requires real, selectable returns integer
        REAL_2_BOOL, // logic engine requires real, selectable returns boolean
        ERROR // some kind of error has happenend
    }

    private static final Logger logger =
            LoggerFactory.getLogger("com.milaren.core.state.logic.array6.ArrayValueMap");

    /**
     * May be null. Whether it is present decides between DICTIONARY and all the other mappings.
     */
    private final ArrayDictionary dictionary;
    /**
     * Selection type code from valuetype2seltype, compared against the codes that arrtype2seltype
     * returns.
     */
    private final int valuetype;
    private final TYPEMAP typemap;

    ArrayValueMap(StateConstants.ValueType valuetype, int arrtype, ArrayDictionary dictionary)
    {
        this.valuetype = StateValueUtils.valuetype2seltype(valuetype);
        this.dictionary = dictionary;
        this.typemap = checkValueTypes(this.valuetype, arrtype, dictionary != null);
    }

    public void printDictionary()
    {
        if (dictionary == null)
        {
            return;
        }
        dictionary.print();
    }

    private static TYPEMAP checkValueTypes(int valuetype, int arrtype, boolean hasdictionary)
    {
        // Checks run in this order: dictionary, exact code match, interval, the three allowed
        // conversions, and ERROR for anything else. Example: a real variable, whose code is 4,
        // with valuetype 3, the code integer variables get, gives REAL_2_INT.
        if (hasdictionary)
        {
            // only enumeration and integer variables
            if (arrtype == IVariable.VTYPE_ENUM || arrtype == IVariable.VTYPE_INTG)
            {
                return TYPEMAP.DICTIONARY;
            }

            logger.error("Only VTYPE Enum and Integer implemented for dictionaries : {}", arrtype);

            return TYPEMAP.ERROR;
        }
        int arrtype2seltype = arrtype2seltype(arrtype);
        // case equal: OK
        if (arrtype2seltype == valuetype)
        {
            return TYPEMAP.NONE;
        }
        // all other cases
        if (arrtype == IVariable.VTYPE_INTV)
        { // interval can be integer or floating point
            // 3 and 4 are the codes that arrtype2seltype gives integer and real variables, so an
            // interval accepts either.
            if (valuetype == 3 || valuetype == 4)
            {
                return TYPEMAP.NONE;
            }
            logger.error("Logicvariable of type 'interval' does not match constraint with valuetype '{}'",
                    StateValueFactory.selType(valuetype));
            return TYPEMAP.ERROR;
        }
        if (arrtype == IVariable.VTYPE_REAL && valuetype == 3)
        {
            logger.warn(
                    "Incompatible valuetypes of constraint and logicvariable ({}/{}). Will truncate to integer",
                    StateValueFactory.selType(valuetype), arrayVarType(arrtype));
            return TYPEMAP.REAL_2_INT;
        }
        if (arrtype == IVariable.VTYPE_REAL && valuetype == 6)
        {
            logger.warn(
                    "Incompatible valuetypes of constraint and logicvariable ({}/{}). Rounded to zero will equal false",
                    StateValueFactory.selType(valuetype), arrayVarType(arrtype));
            return TYPEMAP.REAL_2_BOOL;
        }
        if (arrtype == IVariable.VTYPE_INTG && valuetype == 4)
        {
            logger.warn(
                    "Incompatible valuetypes of constraint and logicvariable ({}/{}). Will truncate to integer",
                    StateValueFactory.selType(valuetype), arrayVarType(arrtype));
            return TYPEMAP.INTG_2_FLOAT;
        }

        logger.error("Incompatible valuetypes of constraint and logicvariable ({}/{}).",
                StateValueFactory.selType(valuetype), arrayVarType(arrtype));
        logger.info(
                "DEBUGMESSAGE - Before checking, the arraytype '{}' was translated into the statevaluetype '{}'",
                arrayVarType(arrtype), StateValueFactory.selType(arrtype2seltype));

        return TYPEMAP.ERROR;
    }

    List<StateValue> arr2Vector(IVariable var, IValue arr)
    {
        // Only DICTIONARY uses the dictionary. Every other TYPEMAP, ERROR included, goes through
        // the plain conversion with this map's valuetype.
        if (this.typemap == TYPEMAP.DICTIONARY)
        {
            return dictionary.arr2Vector(var, arr);
        }
        return arr2VectorNoDictionary(var, arr, valuetype);
    }

    /**
     * Maps a state value to a value of the given Array variable.
     * 
     * @param selValue
     *        the state value to map
     * @param var
     *        the Array variable
     * @return the Array value, or null if the value could not be mapped
     */
    IValue getArrValue(StateValue selValue, IVariable var)
    {
        IValue set;

        if (this.typemap == TYPEMAP.ERROR)
        {
            logger.error(
                    "Unable to map value '{}', because the valuemap has been marked as 'error'. Check earlier in the log for the original error.",
                    selValue);
            return null;
        }
        if (this.typemap == TYPEMAP.DICTIONARY)
        {
            // The dictionary gives a position in the variable's domain, and a negative result
            // means not found. The whole dictionary is printed then to help trace the failed
            // lookup.
            int valindex = dictionary.lookupInt(selValue);
            if (valindex < 0)
            {
                logger.error("problem looking up : {}", selValue);
                dictionary.print();
                return null;
            }
            return var.getDomain().select(valindex);
        }

        set = null;
        switch (typemap)
        {
            case REAL_2_BOOL:
            {
                // The ID goes through boolToArr, so "False" or "0" become "0" and any other ID
                // becomes "1" before the variable parses it.
                set = var.createValue(boolToArr(selValue.getID()));
                break;
            }
            case REAL_2_INT:
            // REAL_2_INT converts like NONE, from the value's ID string.
            case NONE:
            {
                set = selectable2Arr(selValue, var);
                break;
            }
            case INTG_2_FLOAT:
            {
                // Math.round rounds half up, so 2.5 becomes 3, 2.4 becomes 2 and -2.5 becomes -2.
                double floatvalue = StateValueUtils.getFloat(selValue);
                long intvalue = Math.round(floatvalue);
                set = var.createValue("" + intvalue);
                break;
            }
            default:
            {
                logger.error("Unhandled typemap '{}'", typemap);
                break;
            }
        }

        // set is still null here after the default branch, or when a conversion gave no value.
        if (set == null)
        {
            logger.error("could not translate selectable to IValue : {}", selValue);
            return null;
        }

        return set;
    }

    public IValue vector2arr(Collection<StateValue> in, IVariable var)
    {
        IValue out = null, ival;

        // Values that cannot be mapped are skipped with a warning. out stays null if none map,
        // which includes empty input. Otherwise the mapped values are appended in iteration order;
        // for example, with three inputs where the middle one fails, the result is the first
        // joined with the third.
        for (StateValue sel : in)
        {
            ival = getArrValue(sel, var);
            if (ival == null)
            {
                logger.warn("object not found {}", sel);
                continue;
            }
            else if (out == null)
            {
                out = ival;
            }
            else
            {
                // combine values into single value
                out = out.append(ival);
            }
        }

        return out;
    }

    private static IValue selectable2Arr(Selectable selValue, IVariable var)
    {
        String strValue = selValue.getID();
        // Booleans become "0" or "1" and enumeration IDs are wrapped for the parser; any other
        // type passes the ID unchanged. The enumeration case falls into an empty default, so
        // nothing else happens to it.
        switch (var.getType())
        {
            case IVariable.VTYPE_BOOL:
            {
                strValue = boolToArr(strValue);
                break;
            }
            case IVariable.VTYPE_ENUM:
            {
                strValue = ParserHelp.wrap(strValue);
            }
            default:
            {
            }
        }

        return var.createValue(strValue);
    }

    /**
     * Booleans become "0" for "false" (any case) or "0", and "1" for every other ID.
     */
    private static String boolToArr(String id)
    {
        if (id.equalsIgnoreCase("false") || id.equals("0"))
        {
            return "0";
        }
        return "1";
    }

    /**
     * Convert an Array variable type into a state value type.
     * 
     * @param arrtype
     *        the Array variable type
     * @return the state value type, 0 if the Array type is unknown
     */
    private static final int arrtype2seltype(int arrtype)
    {
        // Integer and date both map to 3, so a date variable matches an integer state value
        // without conversion. An unknown type is logged and gives 0.
        switch (arrtype)
        {
            case IVariable.VTYPE_BOOL:
                return 6;
            case IVariable.VTYPE_INTG:
            case IVariable.VTYPE_DATE:
                return 3;
            case IVariable.VTYPE_ENUM:
                return 2;
            case IVariable.VTYPE_REAL:
                return 4;
            case IVariable.VTYPE_INTV:
                return 7;
            default:
            {
                logger.error("unrecognized arrtype {}", arrayVarType(arrtype));
            }
        }
        return 0;
    }

    static List<StateValue> arr2VectorNoDictionary(IVariable var, IValue arr, int selType)
    {
        int arrType = var.getType();
        // Intervals take a separate path because each element carries two bounds. Every other type
        // gives one state value per element, with the text from arr2String and the type from
        // selType.
        if (arrType == IVariable.VTYPE_INTV)
        {
            return arr2VectorInterval(var, arr);
        }
        int length = arr.length();
        List<StateValue> result = new ArrayList<StateValue>(length);
        for (int i = 0; i < length; ++i)
        {
            result.add(StateValueFactory.create(arr2String(i, arr, arrType), selType));
        }

        return result;
    }

    private static List<StateValue> arr2VectorInterval(IVariable var, IValue arr)
    {
        if (var.getType() != IVariable.VTYPE_INTV)
        {
            logger.error("arr must be an interval. Not an interval : {}", var);
            return Collections.emptyList();
        }

        int nointvs = arr.length();

        List<StateValue> result = new ArrayList<StateValue>(nointvs);

        if (nointvs != 1)
        {
            logger.warn("only provisional implementation for multiple intervals");
        }

        IElement intv;
        boolean minincl;
        boolean maxincl;

        for (int i = 0; i < nointvs; ++i)
        {
            intv = arr.getElement(i);

            // Only a closed operator makes a bound inclusive; any other operator makes it
            // exclusive.
            minincl = intv.getMinOperator() == IElement.OP_CLOSED ? true : false;
            maxincl = intv.getMaxOperator() == IElement.OP_CLOSED ? true : false;

            result.add(StateValueFactory.interval(intv.getMinValue(), intv.getMaxValue(), minincl, maxincl));
        }

        return result;
    }

    /**
     * get an string representation of the [index]'th 'type'-value in arr.
     * 
     * 
     * @param index
     *        the index of the value in the array
     * @param arr
     *        the going to be converted array
     * @param type
     *        the type of the value to convert.
     * @return the string representation of that element of the array.
     */
    static String arr2String(int index, IValue arr, int type)
    {
        if (type == IVariable.VTYPE_BOOL)
        {
            // return value as string expression
            return arr.getInt(index) != 0 ? "true" : "false";
        }
        return arr.getString(index);
    }

    /**
     * arrayVarType uses the type code directly as an index into this array.
     */
    private final static String[] ARR_VARTYPE_NAMES = { "bool", "integer", "enumeration", "real", "interval", "link",
            "date" };

    static final String arrayVarType(int type)
    {
        // Codes outside the array return a fixed error text instead of throwing, so log calls that
        // pass a bad type still complete.
        if (type >= 0 && type < ARR_VARTYPE_NAMES.length)
        {
            return ARR_VARTYPE_NAMES[type];
        }
        logger.error("out of bounds : {}", type);
        return "Wrong Array Variable Type";
    }

    public final static void createValueMap()
    {
    }

}
