/*
 * Maps each value of an ordered domain to its position and back. createDomainDictionary checks the
 * table's input type, sizes the dictionary from the domain, sets reference mode and fills it.
 * fillDomainDictionary translates each value name through the table, turns the result into a
 * StateValue of the table's output type, and stores it under its domain index in both the
 * Dictionary and the reverse array. lookupInt goes from value to index and lookdown from index to
 * value. The static modeldata is shared by all instances and must be set before component, feature
 * or proto values are resolved.
 */
package com.milaren.configit.pmconnector;

import com.milaren.configit.runtime.VTType;
import com.milaren.configit.runtime.VTValue;
import com.milaren.core.api.StateValue;
import com.milaren.core.proto.ProtoDataset;
import com.milaren.core.proto.Table;
import com.milaren.core.state.value.StateValueFactory;
import com.milaren.util.Dictionary;
import com.milaren.util.Selectable;
import com.milaren.util.debug.DebugController;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Contains two dictionaries, to wit inout and outin.
 */
class PMDictionary {

    private static final Logger logger = LoggerFactory.getLogger(PMDictionary.class);

	private final Dictionary inoutdict;

    /** This is the reverse of the inoutdict. Since the state values from the dict
     * and the proto model are come from the same universe, they can be used interchangeably.
     * Therefore, one can simply map out -> in from here. */
    private final StateValue[]	outinlist;

	/**
	 * Chooses the key form: the Selectable itself, or its ID. Set it before adding entries,
	 * because addInOutEntry and lookup must use the same form or lookups miss.
	 */
	protected void setReference(boolean isRes) {
		isReference = isRes;
    }
	
	public String getID() {
		return inoutdict.getID();
	}

	protected final void addInOutEntry(Selectable in, Object out) {
		if (!isReference)
			inoutdict.addEntry(in, out);
		else {
			// Reference Object
			inoutdict.addEntry(in.getID(), out);
		}
	}

	protected Object lookup(Selectable in) {
		if (!isReference)
			return inoutdict.lookup(in);
		else 
			return inoutdict.lookup(in.getID());	
	}

	/**
	 * Shared by every PMDictionary; getModelProto reads it to resolve references by name.
	 */
	private static ProtoDataset modeldata = null;
	
	protected static void setModelData( ProtoDataset modeldata ) {
		PMDictionary.modeldata = modeldata;
	}
    // used to create a resolver mechanism for an enum's domain
    // no fixed  domain, just resolving values if they are references.
	PMDictionary(String id, int maxlength ) {
		this.inoutdict = new Dictionary( id, Dictionary.DictValueType.SELECTABLE, Dictionary.DictValueType.INTEGER );
		// One slot more than maxlength. createDomainDictionary passes domain.size(), so a 3-value
		// domain fills slots 0..2 and slot 3 stays null.
		this.outinlist = new StateValue[maxlength+1];
	}

    /**
     * To be compatible, the input type should be the same.
     */
    private static final boolean checkInputCompatibility( VTType vtType, Table.ContentType contype ) {
        // Each VTType must pair with its own content type, e.g. Int with CT_INTEGER; any other
        // VTType is logged and reported incompatible.
        switch( vtType ) {
            case String:
                if ( contype != Table.ContentType.CT_STRING ) return false;
                break;
            case Float:
                if ( contype != Table.ContentType.CT_FLOAT ) return false;
                break;
            case Int:
                if ( contype != Table.ContentType.CT_INTEGER ) return false;
                break;
            case Bool:
                if ( contype != Table.ContentType.CT_BOOLEAN ) return false;
                break;
            default:
                logger.error("can only create dictionary for Enum, Intg and Bool types. Here : "+vtType);
                return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "ArrayDictionary "+getID();
    }

	private void addEntryIntOut( StateValue in, int out ) {
		// Stored boxed because lookupInt accepts only an Integer result.
		Integer tout = out;
		addInOutEntry(in, tout);
		// The reverse entry; a later value with the same index overwrites the earlier one.
		outinlist[out] = in;
	}

	private StateValue lookdown( int nr ) {
        try {
            // An index outside the array logs the whole array and gives null, the same result as
            // an unfilled slot.
            return outinlist[nr];
        } catch ( ArrayIndexOutOfBoundsException oobe ) {
            logger.error("lookdown : "+Arrays.toString(outinlist),oobe);
            return null;
        }
    }
	
	/**
	 * Returns -1 both when nothing is found and when the stored value is not an Integer; only the
	 * log tells the two apart.
	 */
	public int lookupInt(Selectable sel) {
		final Object obj = lookup(sel);

        if ( obj == null ){
			logger.error("not found : {}", sel);
			return -1;
		}
		if ( obj instanceof Integer ){
			return ((Integer) obj).intValue();
		}
		logger.error("expected Integer for '{}'. Found : {}", sel, obj.getClass() );
		return -1;
	}
	
	private void fillDomainDictionary(List<VTValue> domain, Table table ) {
		
		String value;
		// Counts domain positions, so each value's index is its order in the domain list, starting
		// at 0.
		int nr = 0;
		final Table.ContentType outputType = table.getOutputType();
		
		for( Iterator<VTValue> it = domain.iterator(); it.hasNext(); ) {
			
			final VTValue valuev = it.next();
			// "none" (any case) is translated only if the table has a "None" or "none" key, and
			// "0" only if it has "0". Other names are translated when the table holds them,
			// otherwise the name itself is used.
			value = valuev.getName();
			
			// Look fo the value in the table and extract the corresponding out
			if ((!value.equalsIgnoreCase("none") || (table.containsKey("None") || table.containsKey("none"))))
					if (!value.equals("0") || table.containsKey("0"))
							if(table.containsKey(value)) {
								value = table.lookup(value);
							}
			// The resulting state value is entered in both dictionaries under its position in the
			// domain.
			addEntryIntOut( string2Selectable( value, outputType ), nr++ );
		}	
	}

	private boolean isReference = false;
	
    protected static PMDictionary createDomainDictionary(String domainId, Table table, List<VTValue> domain, VTType vtType, boolean refDomain) {
        // A mismatch is only logged; the dictionary is still built.
        if ( !checkInputCompatibility(vtType, table.getInputType()) ) {
            logger.error("mismatched outtypes : Enum/{} in table {}", table.getInputType(), table);
        }
        int length = domain.size();
        PMDictionary tdict = new PMDictionary(domainId, length);
		tdict.setReference(refDomain);
        tdict.fillDomainDictionary(domain, table);
        return tdict;
    }
	

	protected static final StateValue getModelProto(String ref) {
		
		final StateValue p;
		
		// null, "none" (any case) and "0" give StateValue.NONE without asking the model; a name
		// the model cannot resolve yields a notAvailable value carrying the name.
		if (ref != null && !ref.equalsIgnoreCase("none") && !ref.equals("0"))
			p = modeldata.getProto(ref);
		else
			p = StateValue.NONE;
		
		if (p == null) {
			logger.trace(DebugController.MARK, "Could not resolve reference: {}", ref);
			return StateValueFactory.notAvailable(ref);
		}
		return p;
	}

	protected static StateValue string2Selectable( String ref, Table.ContentType outputType ) {
	

		final StateValue p;
		
		switch(outputType) {

			case CT_BOOLEAN :
				p = StateValueFactory.bool(ref);
				break;
			case CT_INTEGER :
				p =  StateValueFactory.integer(ref);
				break;
			case CT_FLOAT :
				p =  StateValueFactory.real(ref);
				break;

			// Strings and components are treated alike, except that
			// components must resolve. Defaulting to a string.
			case CT_STRING :
			case CT_OTHER :
				p = StateValueFactory.string(ref);
				break;

			// Model-backed types resolve through getModelProto; "none" and "0" return NONE at once
			// and skip the fallback below.
			case CT_COMPONENT :
			case CT_FEATURE :
			case CT_PROTO :
				if (!ref.equalsIgnoreCase("none") && !ref.equals("0"))
					p = getModelProto(ref);
				else
					return StateValue.NONE;
				break;
			default :
				logger.error( "unrecognized type : {}", outputType );
				p = null;
				break;
		}
		// Any null result, including an unrecognized type, becomes a notAvailable value carrying
		// ref.
		if (p == null) {
			logger.trace(DebugController.MARK, "missing", "string2Selectable - could not resolve reference : "+ref);
			return StateValueFactory.notAvailable(ref);
		}
		return p;	
	}
	
	public void print() {
		// Skips the key walk entirely when trace logging is off.
		if (!logger.isTraceEnabled())
			return;

		logger.trace(DebugController.MARK, "Content Of Dictionary "+getID()+"(in/out-type: "+inoutdict.getInType()+","+inoutdict.getOutType()+")");

		Selectable se;
		Object arr;
		for (final Iterator e =  inoutdict.getKeys(); e.hasNext(); ) {

			try {
				se = (Selectable) e.next();
				arr = lookup(se);
				logger.trace(DebugController.MARK, "statevalue : '{}' -> : {}", se, arr);
			} catch (ClassCastException ce) {
				continue;
			}
		}
	}
}
