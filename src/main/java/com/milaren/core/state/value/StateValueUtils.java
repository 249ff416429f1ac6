package com.milaren.core.state.value;

import com.milaren.core.api.StateValue;
import com.milaren.core.proto.Proto;
import com.milaren.core.state.StateCollator;
import com.milaren.core.state.StateConstants;
import com.milaren.core.state.StateValueSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class that is used for logic that is somehow related to state values If the functionality is related with getting, handling, or distributing data of
 * the state value class, it should be a static method in this class.
 */
public final class StateValueUtils {

    /**
     * Logger.
     */
    private static final Logger logger = LoggerFactory.getLogger(StateValueUtils.class);

    /**
     * Calculates the intersection between an interval and a value, depending on the behaviour.
     * 
     * @param interval
     *            the interval where the intersection should be made.
     * @param referenceValue
     *            the value which is checked with.
     * @param selectionBehaviour
     *            defines the regions in which the intersection area is calculated
     * @return null if the reference value is not a number, otherwise the narrowed interval (the given interval if no legal values remain or the behaviour
     *         is unsupported)
     */
    public static Interval intervalIntersection(Interval interval, StateValue referenceValue, int selectionBehaviour) {

        // A null return here is distinct from the no-legal-values case, which returns the interval
        // unchanged; callers must test for null before using the result.
        if (!isNumber(referenceValue)) {
            logger.error("selection value must be a number");
            return null;
        }

        // Integers are widened to double here, so an SvInteger of 7 is compared as 7.0 against the
        // interval bounds.
        double refValue = getDouble(referenceValue);

        Interval result = interval;

        // Each branch leaves result as the original interval when the reference falls outside, so
        // an error is logged but the caller still gets the full domain back.
        switch (selectionBehaviour) {
            case 1:
                // Behaviours 1 and 5 both collapse the interval to the single point [ref, ref],
                // e.g. ref 4 in [0, 10] gives [4, 4].
                if (refValue < interval.getMin() || refValue > interval.getMax()) {
                    logger.error("no values are legal (value/domain) {} > {} with selection behavior {}", referenceValue, interval, StateConstants.selectBehaviour(selectionBehaviour));
                } else {
                    result = StateValueFactory.interval(refValue, refValue);
                }
                break;
            case 2:
                // Behaviour 2 keeps the upper part: ref 4 in [0, 10] gives [4, 10]; a ref at or
                // below the minimum keeps the whole interval.
                if (refValue > interval.getMax()) {
                    logger.error("no values are legal (value/domain) {} > {} with selection behavior {}", referenceValue, interval, StateConstants.selectBehaviour(selectionBehaviour));
                } else if (refValue > interval.getMin()) {
                    result = StateValueFactory.interval(refValue, interval.getMax());
                }
                break;
            case 3:
                // Behaviour 3 keeps the lower part: ref 4 in [0, 10] gives [0, 4]; a ref at or
                // above the maximum keeps the whole interval.
                if (refValue < interval.getMin()) {
                    logger.error("no values are legal (value/domain) {} > {} with selection behavior {}", referenceValue, interval, StateConstants.selectBehaviour(selectionBehaviour));
                } else if (refValue < interval.getMax()) {
                    result = StateValueFactory.interval(interval.getMin(), refValue);
                }
                break;
            case 5:
                if (refValue < interval.getMin() || refValue > interval.getMax()) {
                    logger.error("no values are legal (value/domain) {} > {} with selection behavior {}", referenceValue, interval, StateConstants.selectBehaviour(selectionBehaviour));
                } else {
                    result = StateValueFactory.interval(refValue, refValue);
                }
                break;
            default:
                logger.error("unsupported select behaviour : {}", StateConstants.selectBehaviour(selectionBehaviour));
                break;
        }

        return result;
    }

    /**
     * Calculates the intersection between two state values.
     * <p>
     * If the value is a float, the value given must be within the interval given. Otherwise, null is returned. The returned
     * interval is the intersection between the two given intervals.
     * <p>
     * If the same logic value is found, that is a valid intersection and that value is also returned. As far as StateCollator is concerned, the same
     * logic value is concidered same.
     * 
     * If there are no values left after intersection, null is returned.
     * 
     * @param intv1
     *            either an interval or a number value
     * @param intv2
     *            either an interval or a number value
     * @return null if no legal values remain, otherwise the value or an interval
     */
    public static StateValue intervalIntersection(StateValue intv1, StateValue intv2) {
        // Dispatch on the four interval/number combinations; anything that is neither an interval
        // nor a number yields null after logging.
        if (!isInterval(intv1)) {
            if (!isNumber(intv1)) {
                logger.error("incorrect parameters: {} and {}", intv1, intv2);
                return null;
            }
            if (!isInterval(intv2)) {
                if (!isNumber(intv2)) {
                    logger.error("incorrect parameters: {} and {}", intv1, intv2);
                    return null;
                }
                // Two plain numbers intersect only when the collator treats them as the same logic
                // value, and then the first argument is returned.
                if (!StateCollator.equalValue(intv1, intv2)) {
                    return null;
                }
                return intv1;
            }
            // The number/interval order does not matter; both mixed cases go through the same
            // helper with the interval first.
            SvNumber number = (SvNumber) intv1;
            Interval intv = (Interval) intv2;
            return intervalIntersection(intv, number);
        }
        if (!isInterval(intv2)) {
            if (!isNumber(intv2)) {
                logger.error("incorrect parameters: {} and {}", intv1, intv2);
                return null;
            }
            SvNumber number = (SvNumber) intv2;
            Interval intv = (Interval) intv1;
            return intervalIntersection(intv, number);
        }
        Interval i1 = (Interval) intv1;
        Interval i2 = (Interval) intv2;
        return intervalIntersection(i1, i2);
    }

    private static StateValue intervalIntersection(Interval intv, SvNumber number) {
        // The number itself is returned, not a one-point interval, so the result type depends on
        // the inputs.
        if (!intv.isIn(getDouble(number))) {
            return null;
        }

        return number;
    }

    private static StateValue intervalIntersection(Interval intv1, Interval intv2) {
        // Disjoint intervals give null; touching endpoints such as [0, 5] and [5, 9] pass this
        // test only when both touching endpoints are included.
        if (intv1.getMin() > intv2.getMax() || intv2.getMin() > intv1.getMax()
                || (intv1.getMin() == intv2.getMax() && !(intv1.isMinIncluded() && intv2.isMaxIncluded()))
                || (intv2.getMin() == intv1.getMax() && !(intv2.isMinIncluded() && intv1.isMaxIncluded()))) {
            // no intersection
            return null;
        }
        // smaller means intv1 starts no later than intv2, larger means intv1 ends no earlier;
        // together they mean intv1 covers intv2.
        boolean smaller = intv1.getMin() <= intv2.getMin();

        boolean larger = intv1.getMax() >= intv2.getMax();

        if (smaller && larger) {
            // entirely enclosed
            return intv2;
        } else if (!smaller && !larger) {
            // enclosed in the other
            return intv1;
        }


        // Partial overlap: take the later start and the earlier end, carrying each bound's own
        // inclusion flag, e.g. [0, 6] and [4, 9] give [4, 6].
        double newMin = 0;
        double newMax = 0;
        boolean minIncl = true;
        boolean maxIncl = true;
        if (smaller) {
            // intv2 extends over the edges of intv1, start with intv2
            newMin = intv2.getMin();
            minIncl = intv2.isMinIncluded();
        } else {
            newMin = intv1.getMin();
            minIncl = intv1.isMinIncluded();
        }

        if (larger) {
            newMax = intv2.getMax();
            maxIncl = intv2.isMaxIncluded();
        } else {
            newMax = intv1.getMax();
            maxIncl = intv1.isMaxIncluded();
        }

        return StateValueFactory.interval(newMin, newMax, minIncl, maxIncl);
    }

    /**
     * Returns true if the value is NONAVAIL
     */
    public final static boolean isNotAvailable(StateValue sel) {
        return sel instanceof NotAvailable;
    }

    /**
     * Returns a selectable type constant depending on the type of value.
     */
    public static int getValueType(StateValue sel) {
        // Booleans are recognised by identity with the shared TRUE/FALSE instances, so an equal
        // but separate boolean instance would not be typed 6.
        if (sel == StateValue.TRUE || sel == StateValue.FALSE)
            return 6;
        else if (sel instanceof Generic)
            return ((Generic) sel).getSelectableType();
        else if (sel instanceof Proto)
            return 1;
        else
            return 8;
    }

    /**
     * Returns the value as an int, only valid if valueIsInteger() returns true.
     */
    public static int getInt(StateValue value) {
        // Non-integer input makes getLong return -1 after logging, so this also returns -1 rather
        // than failing.
        long lval = getLong(value);
        // The cast keeps only the low 32 bits, so out-of-range longs wrap instead of being
        // clamped.
        if (lval > Integer.MAX_VALUE || lval < Integer.MIN_VALUE) {
            logger.error("Truncating an integer that is too big. The returned value will be meaningless.");
        }
        return (int) lval;
    }

    /**
     * Returns the value as an long, only valid if valueIsInteger() returns true.
     */
    public static long getLong(StateValue value) {
        // -1 is also a legal integer value, so callers cannot tell this error return from a real
        // -1.
        if (getValueType(value) != 3) {
            logger.error("not an integer : {}/{}", value, StateValueFactory.selType(getValueType(value)));
            return -1;
        }
        return ((SvInteger) value).getInt();
    }

    /**
     * Returns the value as an boolean, only valid if valueIsBoolean() returns true.
     */
    public static boolean getBoolean(StateValue value) {
        if (getValueType(value) != 6) {
            logger.error("not a boolean : {}/{}", value, StateValueFactory.selType(getValueType(value)));
            return false;
        }
        return value == StateValue.TRUE;
    }

    /**
     * Returns the value as a float, only valid if valueIsFloat() returns true.
     * 
     * @return the value
     */
    public static double getFloat(StateValue value) {
        return getDouble(value);
    }

    /**
     * Returns the value as a float, only valid if valueIsFloat() returns true.
     * 
     * @return the value
     */
    public static double getDouble(StateValue value) {
        // Integers are accepted as doubles too; any other type gives -1 after logging.
        if (getValueType(value) == 4)
            return ((SvFloat) value).getDouble();
        else if (getValueType(value) == 3)
            return getLong(value);
        else {
            logger.error("not a float : {}/{}", value, StateValueFactory.selType(getValueType(value)));
            return -1;
        }
    }

    /**
     * Returns the minimum value, only valid if value isInterval() returns true.
     */
    public static double getMin(StateValue value) {
        if (isInterval(value))
            return ((Interval) value).getMin();
        else {
            logger.error("not an interval : {}/{}", value, StateValueFactory.selType(getValueType(value)));
            // 0 is returned for a non-interval, which cannot be told apart from a real minimum of
            // 0.
            return 0;
        }
    }

    /**
     * Returns the maximum value, only valid if value isInterval() returns true.
     */
    public static double getMax(StateValue value) {
        if (isInterval(value))
            return ((Interval) value).getMax();
        else {
            logger.error("not an interval : {}/{}", value, StateValueFactory.selType(getValueType(value)));
            return 0;
        }
    }

    /**
     * Tests if a value is within the internal bounds, only valid if value isInterval() returns true.
     */
    public static boolean isInInterval(StateValue interval, double value) {
        if (isInterval(interval))
            return ((Interval) interval).isIn(value);
        else {
            logger.error("not an interval : {}/{}", interval, StateValueFactory.selType(getValueType(interval)));
            return false;
        }
    }

    /**
     * Tests if the StateValue represent a number.
     */
    public static boolean isNumber(StateValue sel) {
        int type = getValueType(sel);
        // Only float (4) and integer (3) count; intervals are not numbers.
        return type == 4 || type == 3;
    }

    /**
     * A multivalue is either an interval or ALL_STRINGS.
     * 
     * @param val
     *            value to examine
     * @return <code>true</code> if and only if the given value is a multivalue
     */
    public static boolean isMultivalue(StateValue val) {
        // Compared by identity with the shared ALL_STRINGS instance.
        return val == StateValue.ALL_STRINGS || isInterval(val);
    }

    /**
     * Tests if the StateValue is an interval
     */
    public static boolean isInterval(StateValue val) {
        return getValueType(val) == 7;
    }

    /**
     * Converts a logic type to a value type
     */
    public static int valuetype2seltype(StateConstants.ValueType valuetype) {
        switch (valuetype) {
            case VAL_BOOLEAN:
                return 6;
            case VAL_INTEGER:
                return 3;
            case VAL_FLOAT:
                return 4;
            case VAL_STRING:
                return 2;
            case VAL_VECTOR_FLOAT:
                return 5;
            // Intervals map to the float type 4, not to 7, so hasValueType with VAL_INTERVAL is
            // true for a float and false for an interval.
            case VAL_INTERVAL:
                return 4;
            default:
                if (valuetype.isProto()) {
                    return 1;
                }
                logger.error("Unable to translate valuetype '{}' into a selectabletype", valuetype);
                return 8;
        }
    }

    /**
     * Tests if a value is one of a certain type i.e. string, float, integer...
     */
    public static boolean hasValueType(StateValue sel, StateConstants.ValueType valuetype) {
        int seltype = getValueType(sel);
        int value2seltype = valuetype2seltype(valuetype);

        return seltype == value2seltype;
    }

    /**
     * Returns <code>true</code> if and only if the given value is not a multivalue or an interval denoting only one value.
     * 
     * @param value
     *            the value to test
     * @return see source
     */
    public static boolean isSingleValue(StateValue value) {
        if (!StateValueUtils.isMultivalue(value)) {
            return true;
        } else if (StateValueUtils.isInterval(value)) {
            Interval interval = (Interval) value;
            boolean closed = interval.isMinIncluded() && interval.isMaxIncluded();
            // A half-open interval is never a single value even when min equals max.
            if (!closed)
                return false;
            // Bounds are compared through SvFloat.equals rather than ==.
            return SvFloat.equals(interval.getMin(), interval.getMax());
        } else {
            // It's the ALL_STRINGS multivalue,
            // which is never a single value.
            return value != StateValue.ALL_STRINGS;
        }
    }

    /**
     * Formats a list of logical values (string notation).
     * 
     * @param list
     *            list of values
     * @return formated list
     */
    public static String format(List<StateValue> list) {
        // An empty list formats as "()"; otherwise the trailing comma is replaced by the closing
        // bracket, e.g. a, b gives "(a,b)".
        if (list.isEmpty()) {
            return "()";
        }
        StringBuilder sb = new StringBuilder("(");
        for (StateValue value : list) {
            sb.append(value);
            sb.append(',');
        }
        sb.replace(sb.length() - 1, sb.length(), ")");
        return sb.toString();
    }


    /**
     * Tests whatever the given value is one of the given legal values.
     * 
     * <p>
     * Note that the given value can not be a single- or a multi-value, but the legal values can be singlevalues or interval(s).
     * 
     * @param vec
     *            legal values and/or interval
     * @param value
     *            value (not multi)
     * @return true if and only if the value is part of the legal values, or value within one of the interval
     * 
     */
    public static final boolean isIn(Collection<StateValue> vec, StateValue value) {
        Iterator<StateValue> it = vec.iterator();

        while (it.hasNext()) {
            StateValue logicvalue = it.next();
            // An interval accepts the value when it is a number within it; otherwise the
            // remaining entries in the collection are still examined.
            if (isInterval(logicvalue)) {
                if (isNumber(value) && isInInterval(logicvalue, getDouble(value))) {
                    return true;
                }
            } else {
                if (StateCollator.equalValue(value, logicvalue)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Converts a list of state values to its string values.
     * <p>
     * Time complexity: O(n), n is the size of the list.
     * 
     * @param values
     *            the list of state values to iterate
     * @return a corresponding list of strings
     */
    public final static List<String> valuesToStrings(List<StateValue> values) {
        // A null list gives an immutable empty list, so callers must not add to the result.
        if (values == null) {
            return Collections.emptyList();
        }

        List<String> ret = new ArrayList<String>(values.size());
        for (StateValue s : values) {
            ret.add(s.getID());
        }

        return ret;
    }

    /**
     * Attempts to return integer values of the given state values.
     * <p>
     * If some of the values are not integers then a NumberFormatException is thrown.
     * <p>
     * If the state values are not discrete, an error will be posted and the list will still be returned.
     * 
     * @param values
     *            the values
     * @return a corresponding sorted list of integers
     * @see StateValueSet#getList()
     */
    public final static List<Integer> getIntegerValues(StateValueSet values) {
        // Parsing uses each value's ID string, so a non-integer ID throws NumberFormatException.
        return getValues(values, Integer::parseInt);
    }

    /**
     * Attempts to return integer values of the given state values.
     * <p>
     * If some of the values are not integers then a NumberFormatException is thrown.
     * 
     * @see #getValues(List, Function)
     * 
     * @param values
     *            the values
     * @return a corresponding sorted list of integers
     */
    public final static List<Integer> getIntegerValues(List<StateValue> values) {
        return getValues(values, Integer::parseInt);
    }

    /**
     * All values will be sorted. Each value casted as a string will be transformed with the given function.
     * <p>
     * All values in the state set must be discrete. If the set is not discrete then this method issues an error message but still returns
     * the transformed list.
     * 
     * @param <T>
     *            the return value
     * @param values
     *            the list of values
     * @param f
     *            the function used to transform a string to the return type
     * @return the transformed list of values
     */
    private final static <T> List<T> getValues(StateValueSet values, Function<String, T> f) {
        // A non-discrete set is only logged; conversion still runs on its list.
        if (!values.isDiscrete()) {
            logger.error("Non-discrete value set");
        }
        return getValues(values.getList(), f);
    }

    /**
     * All values will be sorted. Each value casted as a string will be transformed with the given function.
     * 
     * @param <T>
     *            the return value
     * @param values
     *            the list of values
     * @param f
     *            the function used to transform a string to the return type
     * @return the transformed list of values
     */
    private final static <T> List<T> getValues(List<StateValue> values, Function<String, T> f) {
        // Values are sorted with StateValueComparator before conversion, so the output order is
        // the comparator's, not the input's.
        return values.stream().sorted(new StateValueComparator()).map(value -> f.apply(value.getID())).collect(Collectors.toList());
    }

    /**
     * Sorts a copy of a list of state values.
     * 
     * @param values
     *            the values list
     * @param ascending
     *            if the list will be sorted in ascending order
     * @return a sorted list of values
     */
    public final static List<StateValue> sort(List<StateValue> values, boolean ascending) {
        // The input list is copied and left unchanged.
        ArrayList<StateValue> list = new ArrayList<>(values);
        Collections.sort(list, new StateValueComparator(ascending));
        return list;
    }

    /**
     * Sorts a list of state values in ascending order.
     * <p>
     * This is a shortcut for <code>sort(values, true)</code>.
     * 
     * @param values
     *            the values list
     * @return a sorted list of values
     */
    public final static List<StateValue> sort(List<StateValue> values) {
        return sort(values, true);
    }

}
