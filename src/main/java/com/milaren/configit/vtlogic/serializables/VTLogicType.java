/*
 * Lists the value kinds of the logic side and turns names into them.
 */
package com.milaren.configit.vtlogic.serializables;

import com.velvetia.nbridge.NEnum;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum VTLogicType
{
	String, Bool, Int, Float, DateTime, Unit, Unknown;

	private static Logger logger = LoggerFactory.getLogger( VTLogicType.class );

	public static VTLogicType parse( NEnum type ) // from NBridge: com.velvetia.nbridge.NEnum
	{
		return parse( type.getValue() );
	}
	
	public static VTLogicType parse( String str ) 
	{ 
		// Matches names ignoring case, so "int" and "INT" both give Int; an unmatched name logs an
		// error and returns null.
		for ( VTLogicType vs : VTLogicType.values() )
			if ( vs.name().equalsIgnoreCase( str ) ) 
				return vs;
			
		logger.error("Type '{}' unrecognized", str);
		return null;
	}
	
	public String getName()
	{
		return this.name();
	}
}
