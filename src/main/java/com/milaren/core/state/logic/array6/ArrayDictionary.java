/*
 * Maps one engine variable's domain in both directions: domain position to StateValue through an
 * array, and StateValue to position through a Dictionary. The factory walks the engine domain,
 * optionally rewrites each string through a Table, builds a StateValue of the table's output type,
 * and records it in both structures. arr2Vector uses the position-to-value direction to turn an
 * engine value into StateValues, and lookupInt uses the other direction. In reference mode, keys
 * are the StateValues' IDs instead of the objects, and proto-typed output needs the static
 * ProtoDataset set through setModelData.
 */
package com.milaren.core.state.logic.array6;

import com.array.runtime.IValue;
import com.array.runtime.IVariable;
import com.milaren.core.api.StateValue;
import com.milaren.core.proto.ProtoDataset;
import com.milaren.core.proto.Table;
import com.milaren.core.proto.Table.ContentType;
import com.milaren.core.state.value.StateValueFactory;
import com.milaren.util.Dictionary;
import com.milaren.util.Dictionary.DictValueType;
import com.milaren.util.Selectable;
import com.milaren.util.debug.DebugController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Dictionary used to look up StateValues from IVar/IValue of arrayTool, and
 * inverse lookup from StateValue to number as used in arrayTool
 * This dictionary can be used to map any object into index and inverse, and
 * have lookup in both directions.
 * Note that there can be multiple domains in any of two ways:
 * 1) different types mapped into integer
 * 2) same type but different Table directing
 */
class ArrayDictionary {
    private static final Logger logger = LoggerFactory.getLogger
            ("com.milaren.core.state.logic.array6.ArrayDictionary");
    /**
     * Keys are Selectables, or their IDs in reference mode; values are Integer domain positions.
     */
    private final Dictionary inoutdict;
    /**
     * Indexed by domain position; one slot larger than the domain length it was sized from.
     */
    private final StateValue[] outinlist;
    /**
     * Must be set before any entry is added, because addInOutEntry and lookup both branch on it;
     * createDomainDictionary sets it before filling.
     */
    private boolean isReference = false;

    /* for protospace references */
    private static ProtoDataset modeldata = null;

    /**
     * Static, so one dataset serves every dictionary. Proto references resolved before this is
     * called go through getModelProto with no dataset.
     */
    protected static void setModelData(ProtoDataset modeldata) {
        ArrayDictionary.modeldata = modeldata;
    }

    
    ArrayDictionary(String id, int maxlength) {
        inoutdict = new Dictionary(id, DictValueType.SELECTABLE,
                DictValueType.INTEGER);
        
        outinlist = new StateValue[maxlength+1];
    }
    

    /**
     * Bool and integer variables accept boolean or integer table input, enums accept strings and
     * reals accept floats; any other variable type is logged and rejected.
     */
    private static final boolean checkInputCompatibility(int arrtype,
                                                         ContentType contype) {
        switch (arrtype) {
            case IVariable.VTYPE_BOOL:
            case IVariable.VTYPE_INTG:
                if ((contype != ContentType.CT_BOOLEAN) && 
                        (contype != ContentType.CT_INTEGER))    {
                    return false;
                }
                break;
            case IVariable.VTYPE_ENUM:
                if (contype != ContentType.CT_STRING) {
                    return false;
                }
                break;
            case IVariable.VTYPE_REAL:
                if (contype != ContentType.CT_FLOAT) {
                    return false;
                }
                break;
            default : logger.error("can only create dictionary for Enum, Intg and Bool types. Here : " + arrtype);
            		return false;
        }
        return true;
    }



    @Override
    public String toString() {
        return "ArrayDictionary " + this.getID();
    }
    

    /**
     * Writes both directions. A later entry for the same position replaces the array slot.
     */
    private void addEntryIntOut(StateValue in, int out) {
        Integer tout = Integer.valueOf(out);
        addInOutEntry(in, tout);
        outinlist[out] = in;
    }

    /**
     * Returns null both for an unfilled slot and, after logging, for a position outside the array.
     */
    private StateValue lookdown(int nr) {
        try {
            return outinlist[nr];
        }
        catch (ArrayIndexOutOfBoundsException oobe) {
            logger.error("lookdown : " + Arrays.toString(outinlist), oobe);
            return null;
        }
    }
    
    /**
     * Returns -1 when the value is unknown or the stored entry is not an Integer, so -1 cannot be
     * told apart from a real position by the return value alone.
     */
    public int lookupInt(final Selectable sel) {
        Object obj = lookup(sel);
        if (obj == null) {
        	logger.error("not found : {}",sel);
        	return -1;
        }
        if (obj instanceof Integer) {
            return ((Integer) obj).intValue();
        }
        logger.error("expected Integer for '{}'. Found : {}", sel, obj.getClass());
        return -1;
    }
    
    
    /**
     * "none" (any case) stays untranslated unless the table has a "None" or "none" key, and "0"
     * stays unless the table has "0". Any other string is replaced by its table entry when one
     * exists. For domain ["none","red"] and a table mapping red to P1, position 0 keeps "none" and
     * position 1 becomes "P1" before conversion to the output type.
     */
    private void fillDomainDictionary(final IValue domain, Table table ) {
        final ContentType outputType = table.getOutputType();
        for  (int i = 0; i < domain.length(); i++) {
            String value = domain.getString(i);
            if (((value.equalsIgnoreCase("none")) && 
                    (! (table.containsKey("None") || (table.containsKey("none"))))) ||
                    	((value.equals("0")) &&
                    	(! table.containsKey("0")))) {
                // only translate int and none if there is no table-entry for these.
            }
            else if (table.containsKey(value)) {
                value = table.lookup(value);
            }
            StateValue sel = string2Selectable(value, outputType);
            addEntryIntOut(sel, i);
        }
    }

    protected void setReference(boolean flag) {
        this.isReference = flag;
    }

    /*
     * Generic Dictionary interface (not for constants, only for returning things per index)
     */

    public String getID() {
        return inoutdict.getID();
    }

    /**
     * In reference mode, two StateValues with equal IDs share one key, and the later entry wins.
     */
    protected final void addInOutEntry(Selectable in, Object out) {
        if (! isReference) {
            inoutdict.addEntry(in, out);
        }
        else {
            inoutdict.addEntry(in.getID(), out);
        }
    }

    protected Object lookup(Selectable in) {
        if (! isReference) {
            return inoutdict.lookup(in);
        }
        else {
            return inoutdict.lookup(in.getID());
        }
    }

    /**
     * Runs only at trace level; keys that are not Selectables are skipped.
     */
    public void print() {
        if (! logger.isTraceEnabled())
            return;
        
        logger.trace(DebugController.MARK, "Content Of Dictionary " + this.getID() +
                    "(in/out-type: "+inoutdict.getInType()+","+
                    inoutdict.getOutType()+")");
        final Iterator e = inoutdict.getKeys();
        while (e.hasNext()) {
            try {
                final Selectable se = (Selectable) e.next();
                Object arr = lookup(se);
                logger.trace(DebugController.MARK, "statevalue : '{}' -> : {}", se,arr);
            } catch (ClassCastException e2) {
            // ignore cast problem here
            }
        }
    }

    /*
     * Dictionary factories
     */

    /** DomainDictionary
     * arraydictionaries contructed from array Enum domain
     */
    protected static ArrayDictionary createDomainDictionary(
                        final String domainId, 
                        final Table table, final IValue domain,
                        final int arrtype,
                        boolean refDomain) {
        // A type mismatch is only logged; the dictionary is still built and filled.
        if (!checkInputCompatibility(arrtype, table.getInputType())) {
            logger.error("mismatched outtypes : Enum/{} in table {}", table.getInputType(), table);
        }

        final int length = domain.length();
        final ArrayDictionary tdict = new ArrayDictionary(domainId, length);
        tdict.setReference(refDomain);
        tdict.fillDomainDictionary(domain, table);
        return tdict;
    }

    
    
    /** Resolves a proto reference from the model data.
     * null, "none" and "0" give StateValue.NONE; references that cannot be
     * resolved give a not-available value.
     */
    protected static final StateValue getModelProto(String ref) {
        // Uses the static dataset from setModelData. "none" and "0" are matched ignoring case only
        // for "none".
        StateValue p = null;
        if ((ref == null) || ref.equalsIgnoreCase("none") || ref.equals("0")) {
            p = StateValue.NONE;
        } else {
            p = modeldata.getProto(ref);

        }
        if (p == null) {
            logger.trace(DebugController.MARK, "Could not resolve reference: {}", ref);
            p = StateValueFactory.notAvailable(ref);
        }
        return p;
    }
    

    /**
     * Component, feature and proto outputs return StateValue.NONE for "none" or "0" without any
     * lookup. A null result from any branch is replaced by a not-available value for the same
     * string.
     */
    protected static StateValue string2Selectable(final String ref,
                                          final ContentType outputType) {
        StateValue p;
    	switch(outputType) {
            case CT_BOOLEAN:
            	p = StateValueFactory.bool(ref);
                break;
            case CT_INTEGER:
            	p = StateValueFactory.integer(ref);
                break;
            case CT_FLOAT:
            	p = StateValueFactory.real(ref);
                break;
            case CT_STRING:
            case CT_OTHER:
            	p = StateValueFactory.string(ref);
                break;
            case CT_COMPONENT:
            case CT_FEATURE:
            case CT_PROTO:
            	if (ref.equalsIgnoreCase("none") || ref.equals("0")) {
            		return StateValue.NONE;
                }
                p = getModelProto(ref);
                break;
    		default : logger.error("unrecognized type : {}", outputType);
    			p = null;
        }
    	if (p == null) {
            logger.trace(DebugController.MARK, "missing", "string2Selectable - could not resolve reference : " + ref);
            p = StateValueFactory.notAvailable(ref);
    	}
    	return p;
    }
    

    /**
     * The converting functions for IValue<->List<StateValue>
     * Generated IValue format exclusively are in terms of domain-ints (of this var)
     */
    List<StateValue> arr2Vector(IVariable var, IValue arr) {
        // getIndices gives each entry's position in the variable's domain. A negative position
        // stops the loop, so the returned list is then shorter than the value. A position with no
        // stored StateValue gets a string-typed value built from the domain on the fly, added to
        // both directions so later lookups find it.
        final int length = arr.length();
        final List<StateValue> result = new ArrayList<StateValue>(length);
        final int[] index = arr.getIndices(var.getDomain());
        
        // This will handle all selectables in a uniform way, including 
        // real selectables, constants and fixed - only from 
        // ArrayTool domain specification
        for(int i = 0; i < length; i++) {
            // change from ArrayTool-IValue-SelectableList-Selectable to more easily used 
            // Vector-SelectableList.
            if (index[i] < 0) {
                logger.error("value " + i + " not found : " + 
                		ArrayValueMap.arr2String(i, arr, var.getType()));
                break;
            }
            else {
                StateValue sel = lookdown(index[i]);
                if (sel == null) {
                    // this is to enhance constants and selectables on the fly
                    logger.error("not found in dictionary : " + i + "/" + 
                            ArrayValueMap.arr2String(i, arr, var.getType()));
                    sel = string2Selectable(var.getDomain().getString(i),
                            ContentType.CT_STRING);
                    addEntryIntOut(sel,i);
                    logger.trace(DebugController.TEST, "dynamically adding : {}", sel);
                }
                result.add(sel);
            }
        }
        return result;
    }


}
