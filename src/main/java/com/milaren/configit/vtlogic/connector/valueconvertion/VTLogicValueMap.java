/*
 * Converts values between the state layer and the logic layer for one variable whose state value
 * type and logic type are fixed at construction. The constructor turns the state value type into a
 * numeric selection type and compares it with the logic type once. It stores a conversion mode
 * that toLogicValue checks on each call. Mismatches are logged at that point, and a pair with no
 * conversion marks the map as error so later conversions return null. toStateValues goes the other
 * way, using the stored selection type to build state values from logic values.
 */
package com.milaren.configit.vtlogic.connector.valueconvertion;

import com.milaren.configit.vtlogic.serializables.VTLogicType;
import com.milaren.configit.vtlogic.serializables.VTLogicValue;
import com.milaren.core.api.StateValue;
import com.milaren.core.state.StateConstants;
import com.milaren.core.state.value.StateValueFactory;
import com.milaren.core.state.value.StateValueUtils;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VTLogicValueMap
{
	private static final Logger logger = LoggerFactory.getLogger( VTLogicValueMap.class );
	/**
	 * Numeric selection type from StateValueUtils; toStateValue passes it to the factory for plain
	 * values.
	 */
	private final int seltype;
	private final TYPEMAP typemap;
	
	
	/**
	 * Conversion mode picked once by checkValueTypes; NONE means both sides already use the same
	 * kind.
	 */
	private enum TYPEMAP { NONE, DICTIONARY, INTG_2_FLOAT, REAL_2_INT, REAL_2_BOOL, ERROR };

	
	public VTLogicValueMap( StateConstants.ValueType valuetype, VTLogicType logictype )
	{
		this.seltype = StateValueUtils.valuetype2seltype(valuetype);
		// seltype must be assigned first because the type check reads it.
		this.typemap = checkValueTypes(seltype, logictype);
	}
	
	
	// selection types: 2 string, 3 integer, 4 float, 6 boolean
	private static TYPEMAP checkValueTypes(final int seltype, final VTLogicType logictype)
	{
		// Turns the logic type into the same numeric code as seltype so equal kinds compare
		// directly; for example String gives 2, which against a string selection type yields NONE.
		int converted_logictype = logicTypeToStateType(logictype);
		
		if ( converted_logictype == seltype )
		{
			return TYPEMAP.NONE;
		}
		else if (logictype == VTLogicType.Float &&  seltype == 3 )
		{
			// Example: logic Float against integer selection type 3 gives REAL_2_INT.
			logger.warn( "Incompatible valuetypes of constraint and logicvariable ({}/{}). Will truncate to integer", StateValueFactory.selType(seltype), logictype );
			return TYPEMAP.REAL_2_INT;
		}
		else if (logictype == VTLogicType.Float &&  seltype == 6 )
		{
			logger.warn( "Incompatible valuetypes of constraint and logicvariable ({}/{}). Rounded to zero will equal false", StateValueFactory.selType(seltype), logictype );
			return TYPEMAP.REAL_2_BOOL;
		}
		else if (logictype == VTLogicType.Int &&  seltype == 4 )
		{
			logger.warn( "Incompatible valuetypes of constraint and logicvariable ({}/{}). Will truncate to integer", StateValueFactory.selType(seltype), logictype );
			// Logic Int against float selection type 4 gives INTG_2_FLOAT; toLogicValue then
			// rounds the float to a whole number.
			return TYPEMAP.INTG_2_FLOAT;
		}
		else
		{
			// Any other pair, such as logic String against selection type 3, marks the map as
			// ERROR.
			logger.error( "Incompatible valuetypes of constraint and logicvariable ({}/{}).", StateValueFactory.selType(seltype), logictype );
			logger.info( "DEBUGMESSAGE - Before checking, the native logic type '{}' was translated into the state value type '{}'", logictype, StateValueFactory.selType(converted_logictype) );
			return TYPEMAP.ERROR;
		}
	}
	

	public List<String> toLogicValues( Collection<StateValue> stateValues ) 
	{
		// Uses the plain id conversion rather than toLogicValue, so the typemap does not affect
		// this list; only values whose id is null are dropped, and input order is kept.
		return stateValues.stream()
				.map( v -> stateValueToLogicValue( v ) )
				.filter( v -> v != null )
				.collect( Collectors.toList() );
	}
	

	public String toLogicValue( StateValue stateValue )
	{
		// With ERROR every value maps to null, so callers must handle a null result.
		if ( this.typemap == TYPEMAP.ERROR )
		{
			logger.error( "Unable to map value '{}', because the valuemap has been marked as 'error'. Check earlier in the log for the original error.", stateValue );
			return null;
		}
		else if ( this.typemap == TYPEMAP.DICTIONARY )
		{
			logger.error( "Disabled functionality with dictionary");
			return stateValue.getID(); 
		}
		else
		{
			String set = null;
			
			// REAL_2_INT, REAL_2_BOOL and NONE all pass the id through unchanged.
			switch ( this.typemap )
			{
				case REAL_2_INT:
					set = stateValueToLogicValue( stateValue );
					break;

				case REAL_2_BOOL:
					set = stateValueToLogicValue( stateValue );
					break;
				
				case NONE:
					set = stateValueToLogicValue( stateValue );
					break;

				case INTG_2_FLOAT:
					// Math.round rounds half up: 2.5 gives "3", 2.4 gives "2" and -2.5 gives "-2".
					double floatvalue = StateValueUtils.getFloat( stateValue );
					long intvalue = Math.round(floatvalue);
					set = "" + intvalue;
					break;
			
				default:
					logger.error("Unhandled typemap '{}'", this.typemap );
			}
			
			// A null id, or a mode that reaches the default branch, ends here with null.
			if ( set == null )
			{
				logger.error( "could not translate selectable to IValue : {}",stateValue);
				return null;
			}
			else
				return set;
		}
	}

	
	private static String stateValueToLogicValue( StateValue stateValue )
	{
		// The logic side uses the state value's id string as its value text.
		String strValue = stateValue.getID();
		
		return strValue;
	}

	private static final int logicTypeToStateType(VTLogicType logictype)
	{
		switch (logictype)
		{
			case String:
				return 2;
			case Float:
				return 4;
			case Int:
			case DateTime: // Treat as integer
				return 3;
			case Bool:
				return 6;
			// Unit, Unknown and any other kind get code 0, which is none of the selection types 2,
			// 3, 4 or 6.
			default:
				logger.error("Unsupported native logic value type {}", logictype);
				return 0;
		}		
	}

	
	/**
	 * Maps a state value type to its logic type by kind; anything other than string, float,
	 * integer and boolean yields Unknown after an error log.
	 */
	public final static VTLogicType valueTypeToLogicType( final StateConstants.ValueType valueType )
	{
		switch (valueType)
		{
			case VAL_STRING:
				return VTLogicType.String;
			case VAL_FLOAT:
				return VTLogicType.Float;
			case VAL_INTEGER:
				return VTLogicType.Int;
			case VAL_BOOLEAN:
				return VTLogicType.Bool;
			default:
				logger.error("Unsupported value type {}", valueType);
				return VTLogicType.Unknown;
		}		
	}
	
	
	public final List<StateValue> toStateValues( Collection<VTLogicValue> values )
	{
		// Converts each logic value in order with no filtering, so the list has one entry per
		// input.
		return values.stream().map( v -> toStateValue( v ) ).collect( Collectors.toList() );
	}
	
	
	private StateValue toStateValue( VTLogicValue value )
	{
		// Intervals are built from the value's name, any-value entries become the shared
		// ALL_STRINGS value, and all others are created from the name with this map's selection
		// type.
		if ( value.isInterval() )
			return StateValueFactory.interval( value.getName() );
		else if ( value.isAnyValue() )
			return StateValue.ALL_STRINGS;
		else
			return StateValueFactory.create( value.getName(), this.seltype );
	}
}
