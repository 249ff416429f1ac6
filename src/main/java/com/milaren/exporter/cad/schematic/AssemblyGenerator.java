package com.milaren.exporter.cad.schematic;

import com.milaren.core.Exporter;
import com.milaren.core.api.BaseComponent;
import com.milaren.core.api.Dataset;
import com.milaren.core.api.StateControl;
import com.milaren.exporter.dte.DTEController;
import com.milaren.reader.ParserUtil;
import com.milaren.reader.Tag;
import com.milaren.util.debug.DebugController;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main drawing controller class. Sends out command to setup the 'drawing spaces',
 * initiates the export, runs the DTE.
 */
public class AssemblyGenerator{
	
    //**************************************************
    // Constants
    //**************************************************
    private static final Logger logger      = LoggerFactory.getLogger(AssemblyGenerator.class.getName());
    
    //**************************************************
    // settings
    //**************************************************
    private static final String TABLE_SPACES = "spaces";

    private static final String CONSTANT_ROW_WIDTH = "rowwidth";
    private static final String CONSTANT_ROW_HEIGHT = "rowheight";

    private static final String CONSTANT_ROOTSPACE = "rootspace";
    
    private static final String DATA_GLOBALOFFSET          = "globalOffset";
    private static final String DATA_GLOBALOFFSET_VAR_X    = "globalOffsetVar_x";
    private static final String DATA_GLOBALOFFSET_VAR_Y    = "globalOffsetVar_y";

    //**************************************************
    // variables
    //**************************************************
    private final Exporter exporterref;
    private final Map<String, DrawingSpaceDefinition> spacedefinitions;
    private final DrawingSpaceDefinition rootspace;
    private final Vec2D globalOffset;
    
    private String rowWidthValue    = null;
    private String rowHeightValue   = null;

    
    //**************************************************
    //**************************************************
    
	public AssemblyGenerator(Exporter exporter, Dataset dataset){
		exporterref         = exporter;
		// Built before initRootSpace on the next line, because the root lookup scans this map;
		// reversing the two would scan an unset field.
		spacedefinitions    = setSpaces(dataset);
		rootspace           = initRootSpace(dataset);
		// setOffset may read world state variables, so the exporter reference must already be
		// assigned above it.
		globalOffset        = setOffset(dataset);
		
		// This only stores the raw setting strings; they are resolved against the state vector on
		// every getRowSize call, not here.
		determineLineDimensionsMethod(dataset);
	}
	
	/*
	 * Looks up which drawingspace is the defined root space
	 * 
	 * if none is defined in the TD definition, a drawingspaceid named 'root' will be searched for
	 * 
	 */
	private DrawingSpaceDefinition initRootSpace(Dataset dataset){
		
		String rootSpaceId;
		
		// The root id comes from the "rootspace" constant when present, otherwise the literal
		// "root".
		if(dataset.existConstant(CONSTANT_ROOTSPACE)){
			rootSpaceId = dataset.getConstantValue(CONSTANT_ROOTSPACE);
		} else {
			rootSpaceId = "root";	// assume one called "root"
		}

		// The match ignores case, so "Root" and "ROOT" both select a space keyed "root"; with
		// several such keys, HashMap iteration order decides which one wins.
		for(Map.Entry<String,DrawingSpaceDefinition> entry : spacedefinitions.entrySet()){
			if(rootSpaceId.equalsIgnoreCase(entry.getKey())){
				return entry.getValue();
			}
		}
		
		// A null root makes prepareAssembly return false without exporting anything.
		return null;
	}
	
	/*
	 * reads the row width and row height settings, which are either direct values or refer to a state variable
	 * 
	 * after this method is run, 'rowWidthValue' and 'rowHeightValue' hold the configured settings, if any
	 * 
	 */
	private void determineLineDimensionsMethod(Dataset dataset){
		if(dataset.existConstant(CONSTANT_ROW_WIDTH)){
			rowWidthValue = dataset.getConstantValue(CONSTANT_ROW_WIDTH);			
		}
				
		if(dataset.existConstant(CONSTANT_ROW_HEIGHT)){
			rowHeightValue = dataset.getConstantValue(CONSTANT_ROW_HEIGHT);
		}
	}
	
	/*
	 * returns vec2d containg (rowWidth, rowHeight) if defined.
	 * Returns null if the sizes are not defined
	 */
	private Vec2D getLineDimensions(String rowWidthSetting, String rowHeightSetting){

        // Each dimension starts as 0 and not calculated; it counts as calculated only once a value
        // has actually been read.
        int rowwidth_int = 0;
        boolean isWidthCalculated = false;
        
        if(rowWidthValue != null){
	        // A setting that names an available non-public state variable is read from that
	        // control; any other string is parsed as a literal number.
	        if(exporterref.getConfiguration().getWorldComponent().getStateVector().isAvailableNonPublic(rowWidthValue)){
	        	StateControl control = exporterref.getConfiguration().getWorldComponent().getStateVector().getControlNonPublic(rowWidthValue);
				// A null or "none" control leaves the width uncalculated, which makes the whole
				// result null.
				if((control != null) && (!control.isNone())){
					rowwidth_int = ParserUtil.parseInt(control.getValue().toString());
					isWidthCalculated = true;
				}
	        } else {
				rowwidth_int = ParserUtil.parseInt(rowWidthValue);
				isWidthCalculated = true;
	        }
        }
        
        int rowheight_int = 0;
        boolean isHeightCalculated = false;
        
        // Resolved the same way as the width above.
        if(rowHeightValue != null){
	        if(exporterref.getConfiguration().getWorldComponent().getStateVector().isAvailableNonPublic(rowHeightValue)){
	        	StateControl control = exporterref.getConfiguration().getWorldComponent().getStateVector().getControlNonPublic(rowHeightValue);
				if((control != null) && (!control.isNone())){
					rowheight_int = ParserUtil.parseInt(control.getValue().toString());
					isHeightCalculated = true;
				}
	        } else {
				rowheight_int = ParserUtil.parseInt(rowHeightValue);
				isHeightCalculated = true;
	        }
	        
        }
        
		// Both dimensions are required, so one missing setting disables row wrapping entirely.
		if(isHeightCalculated && isWidthCalculated){
	        return new Vec2D(rowwidth_int, rowheight_int);
		}
		
		return null;
	}

	/*
	 * Picks up the coordinate system parameters defined in the table-dataset
	 * and creates the initial offset accordingly. By default containts (0,0)
	 */
	private Vec2D setOffset(Dataset dataset){
    	// Without "globalOffset" the variable-based x/y settings are ignored as well, and the
    	// offset is (0,0).
    	if(!dataset.existConstant(DATA_GLOBALOFFSET)){
    		return new Vec2D(0,0);
    	}
    	
		String tmp                  = dataset.getConstantValue(DATA_GLOBALOFFSET);
		// Both x and y are read from the constant; for example "10,20" gives (10,20).
		Vec2D offset                = new Vec2D(ParserUtil.parseIntegers(tmp));
		
        int x_offset = 0;
        int y_offset = 0;
        
        /*
         * the offset can also be set using a variable, but in case of an error, the variable is ignored 
         */
        if(dataset.existConstant(DATA_GLOBALOFFSET_VAR_X)){
        	tmp                  = dataset.getConstantValue(DATA_GLOBALOFFSET_VAR_X);
    		// getValueFromVariable returns 0 for a missing variable, so a bad name adds nothing to
    		// x.
    		x_offset   = getValueFromVariable(tmp);
        }
        if(dataset.existConstant(DATA_GLOBALOFFSET_VAR_Y)){
        	tmp                  = dataset.getConstantValue(DATA_GLOBALOFFSET_VAR_Y);
    		y_offset   = getValueFromVariable(tmp);
        }
        
		// The variable parts are added to the constant one; for example constant (10,20) with
		// variables 5 and -3 gives (15,17).
		return offset.add(x_offset, y_offset);
	}
	
	/*
	 * reads the 'spaces' table and creates spaces
	 * 
	 * any and all errors are logged
	 */
	private Map<String, DrawingSpaceDefinition> setSpaces(Dataset dataset){
		// Returning an empty map leaves the root space null, so prepareAssembly then returns
		// false.
		if(!dataset.existTable(TABLE_SPACES)){
			logger.error("Table object '"+TABLE_SPACES+"' not found. Not possible to run exporter : {}", this);
			return Collections.emptyMap();
		}
		
		Map<String, String> spacestable                   = dataset.getTableAsMap(TABLE_SPACES);
		Map<String, DrawingSpaceDefinition> result        = new HashMap<String, DrawingSpaceDefinition>();
		
		// Each row maps a space name to the id of the table that defines it; a space that fails is
		// skipped and the others are still built.
		for(Map.Entry<String, String> entry : spacestable.entrySet()){
			String space    = entry.getKey();
			String tableid  = entry.getValue();
			
			if(!dataset.existTable(tableid)){
				logger.error(DebugController.MODEL, "Missing defining table '{}' for space: {}. Check your spelling", tableid, space);
				continue;
			}
			DrawingSpaceDefinition def = DrawingSpaceDefinition.create(space, dataset.getTableAsMap(tableid), dataset);
			if(def == null){
				logger.error("Unable to setup space : {}", space);
				continue;
			}
			result.put(space, def);
		}

		return result;
	}
	
    //**************************************************
    // Run methods
    //**************************************************
    public boolean prepareAssembly(Collection<String> components, Tag tag){
    	
		if(rootspace == null){
			return false;
		}
		
		// With no components the export starts from the world component; otherwise only the first
		// component the iterator returns is used and the rest are ignored.
		if(components.isEmpty()){
			return runSpace(rootspace, exporterref.getConfiguration().getWorldComponent(), tag, globalOffset, 0);
		} else {
			String compid      = components.iterator().next();
			// The space always starts with the global offset and rotation 0; nested spaces pass
			// their own values down through runSpace.
			// the state holder of the id: the world (first in the configuration's own list) or a component
			BaseComponent component = exporterref.getConfiguration().getStateHolder(compid);
				
			return runSpace(rootspace, component, tag, globalOffset, 0);
		}
    }
    
	/*
	 * uses a strategy pattern approach to call the correct drawingspace object
	 * 
	 * component = the current component
	 * tag will be appended to the current working tag
	 * offset is the initial offset
	 */
    boolean runSpace(DrawingSpaceDefinition spacedef, BaseComponent component, Tag tag, Vec2D initialoffset, int commonrotation){
    	DrawingSpace space = null;
    	// These checks use reference comparison (==), so they match only when spacedef.type holds
    	// these same string instances.
    	if(spacedef.type == "block"){
    		space = new BlockSpace(this, spacedef, initialoffset, commonrotation); 
    	} else if(spacedef.type == "compound"){
    		space = new CompoundSpace(this, spacedef, initialoffset, commonrotation);
    	} else if(spacedef.type == "dynamic"){
    		space = new DynamicSpace(this, spacedef, initialoffset, commonrotation);
    	} else{
    		logger.error("unrecognized spacetype : {}", spacedef.type);
    		return false;
    	}

    	// A new space object is created on every call, so per-run state such as CompoundSpace's
    	// accumulated offset starts fresh each time.
    	return space.runSpace(component, tag);
    }
    
    //**************************************************
    // Getters and Setters
    //**************************************************
    public DTEController getDTE(){
    	return exporterref.getDTEController();
    }

    /*
	 * looks up the variable in the current world state.
	 * if the variable does not exist, an error is logged and 0 is returned
	 */
    private int getValueFromVariable(String varid){
		// The value is looked up in the "world" context of the exporter's API.
		String valuestr = exporterref.getAPI().getValueID("world", varid);    	
		
		if(valuestr == null){
			logger.error("no value found for variable : {}", varid);
			return 0;
		}
		
		return ParserUtil.parseInt(valuestr);
    }
    
    /*
     * usage: internal counter, most likely used to automatically populate tags with unique IDs
     */
    private int uniqueID  = 0;
    /**
     * Pre-increment, so the first id handed out is 1; the counter is shared by every space run
     * through this generator.
     */
    protected final int getUniqueID(){
    	uniqueID++;
    	return uniqueID;
    }
	public Map<String, DrawingSpaceDefinition> getSpacedefinitions() {
		return spacedefinitions;
	}
	public Exporter getExporterref() {
		return exporterref;
	}
    
    /**
     * The row size is recalculated from current state on every call, so it follows changes to
     * state variables between calls.
     */
    public Vec2D getRowSize(){
    	return getLineDimensions(rowWidthValue, rowHeightValue);
    }
    
}
