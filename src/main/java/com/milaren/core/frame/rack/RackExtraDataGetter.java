/*
 * Reads the layout settings for one rack from the supplementary data of a RackControllerData,
 * using fixed key names. The settings are string lists (roles, offsets, positions, column widths,
 * row heights), single constants (column count, multipliers, variable names, control ids) and two
 * size tables. Each getter asks getSupData() whether its key exists before fetching it, so a
 * missing entry never reaches the lookup. When a key is missing, the getter returns an empty list,
 * null, a default of 1 or a derived control id, often with a log line. The column count decides
 * the rack dimension and whether the X-axis position and offset lists are read at all.
 */
package com.milaren.core.frame.rack;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RackExtraDataGetter implements IRackDataGetters
{

	/**
	 * LIST_ keys name string lists, CONSTANT_ keys single values and TABLE_ keys key/value tables.
	 * For the offsets, positions, multiplier, sizevar, positioncontrolid and sizes pairs, the X
	 * key is the Y key plus 'x'.
	 */
	private static final String LIST_ROLES = "roles";	
	private static final String LIST_OFFSETS_Y = "offsets";
	private static final String LIST_OFFSETS_X = "offsetsx";
	private static final String LIST_POSITIONS_Y = "positions";
	private static final String LIST_POSITIONS_X = "positionsx";
	private static final String LIST_GEO_MULTIPLIER_X_VARS = "columnwidths";
	private static final String LIST_GEO_MULTIPLIER_Y_VARS = "rowheights";
	
	private static final String CONSTANT_COLUMNS = "columns";
	private static final String CONSTANT_GEO_MULTIPLIER_Y = "multiplier";
	private static final String CONSTANT_GEO_MULTIPLIER_X = "multiplierx";
	private static final String CONSTANT_AVAILABILITY_Y = "availablerows";
	private static final String CONSTANT_AVAILABILITY_X = "availablecolumns";
	
	private static final String CONSTANT_SIZEVARIABLE_Y = "sizevar";
	private static final String CONSTANT_SIZEVARIABLE_X = "sizevarx";	

	private static final String CONSTANT_VISUALSIZEVARIABLE_Y = "heightvar";		
	private static final String CONSTANT_VISUALSIZEVARIABLE_X = "widthvar";	
	
	private static final String CONSTANT_CONTROLID_Y = "positioncontrolid";
	private static final String CONSTANT_CONTROLID_X = "positioncontrolidx";	
	
	private static final String CONSTANT_LEGAL_VAR = "legalvar";
	private static final String CONSTANT_FIXED_VAR = "fixedvar";	
	
	private static final String TABLE_SIZES_Y = "sizes";
	private static final String TABLE_SIZES_X = "sizesx";	
	
	/**
	 * Base for the default position control ids: getDefault gives 'rackpositionx' for Axis.X and
	 * 'rackposition' for Axis.Y.
	 */
	private static final String DEFAULT_POS_CONTROL_ID = "rackposition";	
	
	/**
	 * SLF4J pattern whose single {} is filled with the missing list key.
	 */
	private static final String REQUIRED_LIST_MISSING = "Required list '{}' missing.";

	
	private static final Logger logger = LoggerFactory.getLogger( RackExtraDataGetter.class );

	/**
	 * Source of every setting; each getter reads it through getSupData() at call time rather than
	 * caching values.
	 */
	private RackControllerData data;
	
	public RackExtraDataGetter(RackControllerData data)
	{
		this.data = data;
	}
	
	//getters for numbered variable lists
	@Override
	public List<String> getSlotsRole() 
	{		
		// The roles list is required, so its absence is logged as an error. Callers still get an
		// empty list rather than null, so getRackDimension then counts 0 roles.
		if ( data.getSupData().existList(LIST_ROLES) )
			return data.getSupData().getListAsStrings(LIST_ROLES);
		else
		{
			logger.error(REQUIRED_LIST_MISSING, LIST_ROLES);
			return Collections.emptyList();
		}
	}
	@SuppressWarnings("unused")
	@Override
	public List<String> getSlotsOffsetX()
	{
		// With a single column the X list is not read at all, even if it exists. A missing or
		// unparsable column count also counts as one column here.
		if ( getColumnCount() == 1 )
			return Collections.emptyList();
		else if ( data.getSupData().existList(LIST_OFFSETS_X) )
			return data.getSupData().getListAsStrings(LIST_OFFSETS_X);
		else
		{
			logger.error(REQUIRED_LIST_MISSING, LIST_OFFSETS_X);
			return Collections.emptyList();
		}
	}	
	@SuppressWarnings("unused")
	@Override
	public List<String> getSlotsOffsetY()
	{
		// The keys 'offsetsx' and 'offsets' differ, so the first test is false and the Y list is
		// looked up whatever the column count.
		if ( LIST_OFFSETS_X.equals(LIST_OFFSETS_Y) && getColumnCount() == 1 )
			return Collections.emptyList();
		else if ( data.getSupData().existList(LIST_OFFSETS_Y) )
			return data.getSupData().getListAsStrings(LIST_OFFSETS_Y);
		else
		{
			logger.error(REQUIRED_LIST_MISSING, LIST_OFFSETS_Y);
			return Collections.emptyList();
		}
	}
	@Override
	public List<String> getSlotsPositionX() 
	{
		// Same single-column shortcut as getSlotsOffsetX, applied to the 'positionsx' list.
		if ( getColumnCount() == 1 )
			return Collections.emptyList();
		else if( data.getSupData().existList(LIST_POSITIONS_X) )
			return data.getSupData().getListAsStrings(LIST_POSITIONS_X);
		else
		{
			logger.error(REQUIRED_LIST_MISSING, LIST_POSITIONS_X);
			return Collections.emptyList();
		}
	}
	@Override
	public List<String> getSlotsPositionY() 
	{	
		// 'positionsx' and 'positions' differ, so the column count plays no part and the Y list is
		// always looked up.
		if ( LIST_POSITIONS_X.equals(LIST_POSITIONS_Y)  && getColumnCount() == 1 )
			return Collections.emptyList();
		else if( data.getSupData().existList(LIST_POSITIONS_Y) )
			return data.getSupData().getListAsStrings(LIST_POSITIONS_Y);
		else
		{
			logger.error(REQUIRED_LIST_MISSING, LIST_POSITIONS_Y);
			return Collections.emptyList();
		}
	}
	@Override
	public List<String> getColumnsGeoWidth()
	{
		// This list is optional, so its absence is logged only at info level and yields an empty
		// list.
		if( data.getSupData().existList( LIST_GEO_MULTIPLIER_X_VARS ) )
		{
			return data.getSupData().getListAsStrings(LIST_GEO_MULTIPLIER_X_VARS);
		}
		else 
		{
			logger.info("No '{}' size multiplier variable list was specified.", LIST_GEO_MULTIPLIER_X_VARS);
			return Collections.emptyList();
		}
	}
	@Override
	public List<String> getRowsGeoHeight()
	{
		if( data.getSupData().existList( LIST_GEO_MULTIPLIER_Y_VARS) )
		{
			return data.getSupData().getListAsStrings(LIST_GEO_MULTIPLIER_Y_VARS);
		}
		else 
		{
			logger.info("No '{}' size multiplier variable list was specified.", LIST_GEO_MULTIPLIER_Y_VARS );
			return Collections.emptyList();
		}
	}
	
	@Override
	public Map<String,Integer> getElementsStaticHeight()
	{		
		// Each table value is parsed with Integer.parseInt; a non-numeric value throws
		// NumberFormatException out of this method. A missing table yields null rather than an
		// empty map. Example: the table {a="3"} becomes {a=3}.
		Map<String,Integer> result = new HashMap<>();
		if ( data.getSupData().existTable(TABLE_SIZES_Y) )
		{
			Map<String,String> tmp = data.getSupData().getTableAsMap(TABLE_SIZES_Y);
			for ( Map.Entry<String,String> entry : tmp.entrySet() )
			{
				result.put(entry.getKey(), Integer.parseInt(entry.getValue()) );
			}			
		}
		else
		{
			logger.info("No static size table '{}' specified.",TABLE_SIZES_Y);
			result = null;
		}
		return result;
	}	
	
	@Override
	public Map<String,Integer> getElementsStaticWidth()
	{		
		// Same conversion as getElementsStaticHeight, applied to the 'sizesx' table.
		Map<String,Integer> result = new HashMap<>();
		if ( data.getSupData().existTable(TABLE_SIZES_X) )
		{
			Map<String,String> tmp = data.getSupData().getTableAsMap(TABLE_SIZES_X);
			for ( Map.Entry<String,String> entry : tmp.entrySet() )
			{
				result.put(entry.getKey(), Integer.parseInt(entry.getValue()) );
			}			
		}
		else
		{
			logger.info("No static size table '{}' specified.",TABLE_SIZES_X);
			result = null;
		}
		return result;
	}	
	
	@Override
	public Rectangle getRackDimension()
	{
		// Rows per column come from the role count. Example: 12 roles in 3 columns give
		// Rectangle(3, 4); 10 roles in 3 columns leave remainder 1, so null is returned. A
		// configured column count of 0 makes the modulo throw ArithmeticException.
		int cols = getColumnCount();
		int rolesSum = getSlotsRole().size();
		if ( rolesSum % cols != 0 )
		{
			logger.error("Devision of number of roles ("+rolesSum+") by number of columns ("+cols+") does not result in equal amount of slots in each column.");
			return null;
		}
		else
			return new Rectangle(cols, rolesSum/cols);
	}
	
	/**
	 * A missing key and a non-integer value both fall through to the default of 1, the latter
	 * after an error log. Example: "4" gives 4, while "four" logs an error and gives 1.
	 */
	private int getColumnCount()
	{
		if ( data.getSupData().existConstant(CONSTANT_COLUMNS) )
		{
			String tmp = data.getSupData().getConstantValue(CONSTANT_COLUMNS);
			try
			{
				return Integer.parseInt(tmp);
			}
			catch ( NumberFormatException nfe ) 
			{
				logger.error("Column size '{}' must be an integer. Was '{}'.",CONSTANT_COLUMNS,tmp);
			}
		}
		int def = 1;
		logger.info("Number of columns not specified; default to '{}'",def);
		return def;
	}
	
	@Override
	public String getElementsWidthVar()
	{
		// Returns the raw constant text, or null with an info log when the key is absent; the
		// other three size-variable getters below follow the same pattern.
		if ( data.getSupData().existConstant(CONSTANT_SIZEVARIABLE_X))
		{
			return data.getSupData().getConstantValue(CONSTANT_SIZEVARIABLE_X);
		}
		else
		{
			logger.info("No size variable specified for axis {}",CONSTANT_SIZEVARIABLE_X);
			return null;
		}
	}
	
	@Override
	public String getElementsHeightVar()
	{
		if ( data.getSupData().existConstant(CONSTANT_SIZEVARIABLE_Y))
		{
			return data.getSupData().getConstantValue(CONSTANT_SIZEVARIABLE_Y);
		}
		else
		{
			logger.info("No size variable specified for axis {}",CONSTANT_SIZEVARIABLE_Y);
			return null;
		}
	}
	
	@Override
	public String getElementsGeoWidthVar()
	{
		if ( data.getSupData().existConstant(CONSTANT_VISUALSIZEVARIABLE_X))
		{
			return data.getSupData().getConstantValue(CONSTANT_VISUALSIZEVARIABLE_X);
		}
		else
		{
			logger.info("No visual size variable specified for axis {}",CONSTANT_VISUALSIZEVARIABLE_X);
			return null;
		}		
	}
	
	@Override
	public String getElementsGeoHeightVar()
	{
		if ( data.getSupData().existConstant(CONSTANT_VISUALSIZEVARIABLE_Y))
		{
			return data.getSupData().getConstantValue(CONSTANT_VISUALSIZEVARIABLE_Y);
		}
		else
		{
			logger.info("No visual size variable specified for axis {}",CONSTANT_VISUALSIZEVARIABLE_Y);
			return null;
		}		
	}
	
	@Override
	public Integer getColumnDefaultWidth()
	{
		// Parsing works as in getColumnCount: a non-integer value is logged as an error and then
		// also reported as unspecified, returning 1.
		if( data.getSupData().existConstant( CONSTANT_GEO_MULTIPLIER_X ) )
		{
			String tmp = data.getSupData().getConstantValue( CONSTANT_GEO_MULTIPLIER_X );
			try
			{
				return Integer.parseInt(tmp);
			}
			catch ( NumberFormatException nfe ) 
			{
				logger.error("Geometric size multiplier must be a number. Was '{}'.",tmp);
			}
		}
		logger.info("No '{}' size multiplier was specified; default to '{}'.", CONSTANT_GEO_MULTIPLIER_X, 1);
		return 1;
	}
	
	@Override
	public Integer getRowDefaultHeight()
	{
		if( data.getSupData().existConstant( CONSTANT_GEO_MULTIPLIER_Y ) )
		{
			String tmp = data.getSupData().getConstantValue( CONSTANT_GEO_MULTIPLIER_Y );
			try
			{
				return Integer.parseInt(tmp);
			}
			catch ( NumberFormatException nfe ) 
			{
				logger.error("Geometric size multiplier must be a number. Was '{}'.",tmp);
			}
		}
		logger.info("No '{}' size multiplier was specified; default to '{}'.", CONSTANT_GEO_MULTIPLIER_Y, 1);
		return 1;
	}
	
	@Override
	public String getColumnsAvailabilityVar() 
	{
		// Optional, with no log line: null means no availability variable is set.
		if ( data.getSupData().existConstant(CONSTANT_AVAILABILITY_X) )
		{
			return data.getSupData().getConstantValue(CONSTANT_AVAILABILITY_X);
		}
		else
			return null;
	}

	@Override
	public String getRowsAvailabilityVar() 
	{
		if ( data.getSupData().existConstant(CONSTANT_AVAILABILITY_Y) )
		{
			return data.getSupData().getConstantValue(CONSTANT_AVAILABILITY_Y);
		}
		else
			return null;
	}
	
	@Override
	public String getElementsPositionY()
	{
		if ( data.getSupData().existConstant(CONSTANT_CONTROLID_Y) )
		{
			return data.getSupData().getConstantValue(CONSTANT_CONTROLID_Y);
		}
		else
		{
			// Without an explicit control id, the Y axis falls back to 'rackposition'.
			String def = getDefault(DEFAULT_POS_CONTROL_ID, Axis.Y);
			logger.info("No controlid '{}' specified; default to '{}'.",CONSTANT_CONTROLID_Y,def);
			return def;
		}
	}
	
	@Override
	public String getElementsPositionX()
	{
		if ( data.getSupData().existConstant(CONSTANT_CONTROLID_X) )
		{
			return data.getSupData().getConstantValue(CONSTANT_CONTROLID_X);
		}
		else
		{
			// Without an explicit control id, the X axis falls back to 'rackpositionx'.
			String def = getDefault(DEFAULT_POS_CONTROL_ID, Axis.X);
			logger.info("No controlid '{}' specified; default to '{}'.",CONSTANT_CONTROLID_X,def);
			return def;			
		}	
	}
	
	/**
	 * Appends 'x' only for Axis.X; for any other axis the base id is returned unchanged.
	 */
	private static String getDefault( String s, Axis axis )
	{
		return (axis==Axis.X? s + 'x' : s + "");
	}

	@Override
	public String getElementsLegalVar()
	{
		// Returns null when 'legalvar' is absent, without the info log the size-variable getters
		// write.
		if ( data.getSupData().existConstant(CONSTANT_LEGAL_VAR) )
		{
			return data.getSupData().getConstantValue(CONSTANT_LEGAL_VAR);
		}
		else
			return null;		
	}
	
	@Override
	public String getElementsFixedVar()
	{
		if ( data.getSupData().existConstant(CONSTANT_FIXED_VAR) )
		{
			return data.getSupData().getConstantValue(CONSTANT_FIXED_VAR);
		}
		else
			return null;		
	}	

}
